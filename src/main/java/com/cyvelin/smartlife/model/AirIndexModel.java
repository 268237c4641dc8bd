package com.cyvelin.smartlife.model;
/**
 * One air-conditioner command for the code library: which key (c_key: 0 power, 1 mode, 2 temperature,
 * 3 fan speed, 4 fan direction) and the state values; YKOperator turns it into a code index.
 */
public class AirIndexModel {

    private int c_onoff;
    private int c_mode;
    private int c_temp;
    private int c_wind;
    private int c_winddir;
    private int c_key;
    /**
     * Temperature key of the 14-key layout: 0 up, other values down.
     */
    private int temp_f;

    public int getC_onoff() {
        return c_onoff;
    }

    public void setC_onoff(int c_onoff) {
        this.c_onoff = c_onoff;
    }

    public int getC_mode() {
        return c_mode;
    }

    public void setC_mode(int c_mode) {
        this.c_mode = c_mode;
    }

    public int getC_temp() {
        return c_temp;
    }

    public void setC_temp(int c_temp) {
        this.c_temp = c_temp;
    }

    public int getC_wind() {
        return c_wind;
    }

    public void setC_wind(int c_wind) {
        this.c_wind = c_wind;
    }

    public int getC_winddir() {
        return c_winddir;
    }

    public void setC_winddir(int c_winddir) {
        this.c_winddir = c_winddir;
    }

    public int getC_key() {
        return c_key;
    }

    public void setC_key(int c_key) {
        this.c_key = c_key;
    }

    public int getTemp_f() {
        return temp_f;
    }

    public void setTemp_f(int temp_f) {
        this.temp_f = temp_f;
    }
}
