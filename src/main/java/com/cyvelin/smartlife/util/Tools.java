/*
 * Collects stateless helpers for a smart-home app: Chinese-to-pinyin conversion through pinyin4j
 * for name matching, normalisation of Chinese and English number words into digits, Wi-Fi queries
 * through WifiManager, input filtering and keyboard hiding, firmware version comparison, and
 * decoding device names from hex broadcast records. The pinyin methods build on getPinYinHeadChar
 * or on PinyinHelper directly, and getNameByRecord hands its trimmed hex field to gb2312ToWord.
 * Fields hold fixed regexes and word tables that the shown methods only read, so calls need no
 * particular order.
 */
package com.cyvelin.smartlife.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.WifiModel;
import com.cyvelin.smartlife.view.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.util.EncodingUtils;

public class Tools {

	/**
	 * Matches a password that is all digits starting with 1-9, all uppercase letters, all
	 * lowercase letters, or one character repeated, such as "1234", "ABC" or "0000".
	 */
	private String WEAK = "^[1-9]\\d*$|^[A-Z]+$|^[a-z]+$|^(.)\\1+$";
	/**
	 * Expects word characters with optional -, + or . separated parts, then @, then a domain that
	 * contains at least one dot.
	 */
	String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * Returns the argument itself so the check can be written inline in an assignment or call.
	 */
	public static <T> T checkNotNull(T param) throws NullPointerException {
		if (null == param) {
			throw new NullPointerException();
		}
		return param;
	}

	/**
	 * Only the first character is used and str must be non-empty. PinyinHelper returns null for
	 * characters with no pinyin reading, so those fall back to the character itself; for
	 * polyphonic characters the first reading wins.
	 */
	public String getPinYinHeadChar(String str) {
		char word = str.charAt(0);
		String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
		if (pinyinArray != null) {
			return "" + String.valueOf(pinyinArray[0].charAt(0)).toUpperCase();
		} else {
			return "" + String.valueOf(word).toUpperCase();
		}
	}

	/**
	 * Builds lowercase initials per character and keeps "*" as is, e.g. "智能*灯" gives "zn*d".
	 */
	public String getSpelling(String chinese) {
		String pinyinName = "";
		for (int i = 0; i < chinese.length(); i++) {
			if (("*").equals(String.valueOf(chinese.charAt(i)))) {
				pinyinName += "*";
			} else {
				pinyinName += getPinYinHeadChar(String.valueOf(chinese.charAt(i)));
			}
		}
		return pinyinName.toLowerCase();
	}

	/**
	 * Same initials as getSpelling but with every character, "*" included, passed through
	 * getPinYinHeadChar.
	 */
	public String getDeviceSpelling(String chinese) {
		String pinyinName = "";
		for (int i = 0; i < chinese.length(); i++) {
				pinyinName += getPinYinHeadChar(String.valueOf(chinese.charAt(i)));
		}
		return pinyinName.toLowerCase();
	}

	public boolean isSamePinYinHeadChar(String x, String y) {
		String pinyinNameA = "";
		for (int i = 0; i < x.length(); i++) {
			pinyinNameA += this.getPinYinHeadChar(String.valueOf(x.charAt(i)));
		}
		String pinyinNameB = "";
		for (int i = 0; i < y.length(); i++) {
			pinyinNameB += this.getPinYinHeadChar(String.valueOf(y.charAt(i)));
		}
		// An empty argument produces empty initials and is treated as no match rather than as
		// equal.
		if (("").equals(pinyinNameA) || ("").equals(pinyinNameB)) {
			return false;
		}
		return pinyinNameA.equals(pinyinNameB);
	}

	public boolean isSamePinYin(String a, String b) {
		// Both full pinyin strings are built before the length check, and the lengths compared are
		// character counts of the inputs, not of the pinyin.
		String pinyinNameA = this.getPinYin(a);
		String pinyinNameB = this.getPinYin(b);

		// 长度不同直接返回
		if (a.length() != b.length()) {
			return false;
		}

		if (("").equals(pinyinNameA) || ("").equals(pinyinNameB)) {
			return false;
		}
		// 判断汉语拼音模糊
		return pinyinNameB.equals(pinyinNameA);
	}

	/**
	 * Joins the first tone-numbered reading of each character with its tone digits removed, so "灯"
	 * ("deng1") gives "deng"; characters without a reading are appended unchanged.
	 */
	public String getPinYin(String a) {
		String pinyinName = "";
		String pinyinArrays[] = null;
		char word;
		for (int i = 0; i < a.length(); i++) {
			word = a.charAt(i);
			pinyinArrays = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArrays != null) {
				pinyinName += pinyinArrays[0].replaceAll("[0123456789]", "");
			} else {
				pinyinName += String.valueOf(word);
			}
		}
		return pinyinName;
	}

	/**
	 * Mirrors getPinYin but appends "*" directly without asking PinyinHelper for it.
	 */
	public String getSpeechPinYin(String a) {
		String pinyinName = "";
		String pinyinArrays[] = null;
		char word;
		for (int i = 0; i < a.length(); i++) {
			word = a.charAt(i);
			if (("*").equals(String.valueOf(word))){
				pinyinName += "*";
			}else {
				pinyinArrays = PinyinHelper.toHanyuPinyinStringArray(word);
				if (pinyinArrays != null) {
					pinyinName += pinyinArrays[0].replaceAll("[0123456789]", "");
				} else {
					pinyinName += String.valueOf(word);
				}
			}
		}
		return pinyinName;
	}

	/**
	 *
	 * Function:是否为数字. <br/>
	 *
	 * @param str
	 * @return true:数字
	 */
	public boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string also counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(str).matches() == false) {
			return false;
		}
		return true;
	}

	public boolean isSimplePass(String pass){
		// matches needs the whole password to fit one of the WEAK alternatives.
		if (pass.matches(WEAK))
			return true;
		return false;
	}

	/**
	 *
	 * 将dp转换成像素
	 *
	 * @param dp
	 * @return
	 */
	public int dp2px(Context context, int dp) {
		// The int cast truncates, e.g. 10dp at density 1.5 gives 15 px and 3dp at 1.33 gives 3.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * 读取文档内容
	 * @param context
	 * @param name
	 * @return
	 */
	public static String readFile(Context context, String name) {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(name);
			// The buffer is sized by available() and filled with one read; any failure, such as a
			// missing file, yields "".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}


	/**
	 * 科大讯飞语言
	 */
	public String getXunfeiLanguage(String language){
		// Only the bare language code "zh" selects the Chinese setting; every other code falls
		// back to English.
		if (Locale.CHINESE.getLanguage().equals(language)){
			return "zh_cn";
		}else{
			return "en_us";
		}
	}

	/**
	 * 科大讯飞发音人
	 */
	public String getXunfeiVoiceName(String language){
		// Uses the same language test as getXunfeiLanguage to pick one of two fixed voice names.
		if (Locale.CHINESE.getLanguage().equals(language)){
			return "xiaoyan";
		}else{
			return "catherine";
		}
	}

	/**
	 * 脱水，将文字转化为数字
	 */
	private final String[] CHN_NUMBER = { "零","一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/**
	 * Each word's index is its value, 0 to 19; in EN_NUMBER_2 index i stands for the tens digit i
	 * + 2.
	 */
	private final String[] EN_NUMBER = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };

	private final String[] EN_NUMBER_2 = {"twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };

	/**
	 * Lowercases first, then rewrites Chinese digits, then the character 十, then English tens
	 * words with a following units word, then the remaining English words.
	 */
	public String dehydrate(String str){
		String lowStr = str.toLowerCase();

		for (int i = 0; i <= CHN_NUMBER.length -1; i++) {
			lowStr = lowStr.replaceAll(CHN_NUMBER[i], ""+i);
        }
		// Branches are tried in order: "十五" becomes "15", "二十" becomes "20", a lone "十" becomes
		// "10", and "二十三" reaches the last branch and becomes "23".
		if (lowStr.matches("(.*\\D)?十\\d.*")){
			lowStr = lowStr.replaceAll("十", "1");
		}else if (lowStr.matches(".*\\d十\\D*")){
			lowStr = lowStr.replaceAll("十", "0");
		}else if (lowStr.matches(".*\\D*十\\D*")){
			lowStr = lowStr.replaceAll("十", "10");
		}else if (lowStr.matches(".*\\d十\\d.*")){
			lowStr = lowStr.replaceAll("十", "");
		}

		for (int i = 0; i < EN_NUMBER_2.length; i++) {
			if (lowStr.contains(EN_NUMBER_2[i])) {
				int index = 0;
				while ((index = lowStr.indexOf(EN_NUMBER_2[i], index)) != -1) {
					String smallNumber = "";
					// 十位单词后面跟着的个位单词的起始位置
					int start = EN_NUMBER_2[i].length() + index + 1;
					// The units word is combined only when a space follows it: "twenty three "
					// becomes "23 ", while "twenty" with nothing after it becomes "20".
					int count = lowStr.indexOf(" ", start);
					StringBuilder sb = new StringBuilder(lowStr);
					if (count != -1){
						smallNumber = lowStr.substring(start, count);
					}
					boolean flag = false;
					if (!smallNumber.equals("")){
						// Stops one short of the end, so "nineteen" is never joined to a tens
						// word; the value written is the tens digit i + 2 followed by j.
						for (int j = 0; j < EN_NUMBER.length - 1; j++) {
							if (smallNumber.equals(EN_NUMBER[j])){
								lowStr = sb.replace(index, index + EN_NUMBER_2[i].length() + 1 + smallNumber.length(), ""+(i + 2) + j).toString();
								flag = true;
								break;
							}
						}
					}
					if (!flag) {
						lowStr = sb.replace(index, index + EN_NUMBER_2[i].length(), (i+2) + "0").toString();
					}
				}
			}
		}
		// Runs from 19 down so longer words such as "seventeen" are replaced before "seven";
		// "zero" at index 0 is skipped.
		for (int i = EN_NUMBER.length-1; i >0 ; i--) {
			lowStr = lowStr.replace(EN_NUMBER[i], ""+i);
		}
		return lowStr;
	}

	/**
	 * 获取当前WIFI的ssid
	 * @param context
	 * @return ssid
	 */
	public String getCurrentWIFIName(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		return ssid;
	}

	/**
	 * 获取所有WIFI列表
	 * @param context
	 * @return wifiList
	 */
	public List<WifiModel> getWifiList(Context context, boolean is24G) {
		// 获取wifi管理服务
		WifiManager mWifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 开始扫描网络
		mWifiManager.startScan();
		// The results read here are whatever the system holds when this runs, right after
		// startScan has been requested.
		List<ScanResult> Wifilist = mWifiManager.getScanResults();
		List<WifiModel> wifiList = new ArrayList<>();
		if (Wifilist != null) {
			for (ScanResult result : Wifilist) {
				WifiModel wifiModel = new WifiModel();
				wifiModel.setWifiName(result.SSID.toString());
				String strcap = result.capabilities;
				// Security type: 2 when capabilities mention WPA, 1 for WEP, otherwise 0.
				wifiModel.setSsid_type(2);
				if (strcap.indexOf("WPA") > 0) {
					wifiModel.setSsid_type(2);
				} else if (strcap.indexOf("WEP") > 0) {
					wifiModel.setSsid_type(1);
				} else {
					wifiModel.setSsid_type(0);
				}
				// Signal bars come from the absolute dBm value: -45 gives 1, -60 gives 2, and -75,
				// or a level of 0, gives 3.
				int level = Math.abs(result.level);
				if (level > 0 && level <= 50) {
					wifiModel.setLevel(1);
				} else if (level > 50 && level < 70) {
					wifiModel.setLevel(2);
				} else {
					wifiModel.setLevel(3);
				}
				// With is24G only names containing "GW_AP" are kept, with no de-duplication;
				// otherwise those names are excluded and each name is kept once, the first scan
				// result winning.
				if (is24G) {
					if (wifiModel.getWifiName().contains("GW_AP")) {
						wifiList.add(wifiModel);
					}
				} else {
					boolean contains = false;
					if (!wifiModel.getWifiName().contains("GW_AP")) {
						for (WifiModel tmpModel : wifiList) {
							if (tmpModel.getWifiName().equals(wifiModel.getWifiName())) {
								contains = true;
							}
						}
						if (!contains) {
							wifiList.add(wifiModel);
						}
					}
				}
			}
		}
		return wifiList;
	}


	/**
	 * 随机八位英文+数字
	 * @return
	 */
	public String getStringRandom(){
		String val = "";
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			// Each of the eight characters is a lowercase letter or a digit with equal odds, e.g.
			// "a3k9x0qb".
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // 输出字母还是数字
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 随机生成一个字母的小写
				int choice = (char) (random.nextInt(26) + 97);
				val += (char) choice;
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	/**
	 * 输入框禁止输入特殊字符
	 */
	public void setEditTextInhibitInputSpeChat(final BaseActivity baseActivity, EditText editText){
		InputFilter filter = new InputFilter() {

			// Allows ASCII letters, digits, the CJK range 4E00-9FA5, space and underscore;
			// anything else is a match.
			Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5 _]");

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {

				Matcher matcher = pattern.matcher(source.toString());
				// Returning null accepts the inserted text unchanged; returning "" after the toast
				// drops the whole inserted chunk, even if only one character in it is disallowed.
				if(!matcher.find())return null;

				baseActivity.showToast(R.string.input_not_correct);
				return "";

			}
		};

		InputFilter[] oldfilter = editText.getFilters();
		// Adds the new filter after the existing ones so filters already set, such as a length
		// limit, stay active.
		InputFilter[] newFilter = new InputFilter[editText.getFilters().length+1];
		for (int i=0;i<oldfilter.length;i++){
			newFilter[i] = oldfilter[i];
		}
		newFilter[newFilter.length-1] = filter;
		editText.setFilters(newFilter);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInput(Context context, View v){
		InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(),0);
	}

	public int getStrAppearTimes(String str, String key_str) {
		int i = 0;
		while (true) {
			// Counts non-overlapping occurrences by cutting str after each match, so "aaa" with
			// "aa" gives 1.
			int index = str.indexOf(key_str);
			if (index == -1) {
				break;
			}
			str = str.substring(index + key_str.length());
			i++;
		}
		return i;
	}

	/**
	 * 判断是否需要升级固件
	 * @param devFs
	 * @param curFs
	 * @return
	 */
	public boolean needUpdate(String devFs, String curFs){
		// Null or the literal text "null" on either side means no update.
		if(devFs!=null&&curFs!=null&&!devFs.equals("null")&&!curFs.equals("null")) {
			devFs = devFs.replace(".", "");
			int dev = Integer.parseInt(devFs);
			curFs = curFs.replace(".", "");
			int cur = Integer.parseInt(curFs);
			// Dots are dropped and the shorter number is padded with zeros, e.g. "1.2.3" vs "1.3"
			// gives 123 vs 130, so an update is needed.
			int radix = devFs.length() - curFs.length();
			if (radix > 0) {
				cur = cur * (int) Math.pow(10, radix);
			} else if (radix < 0) {
				dev = dev * (int) Math.pow(10, -radix);
			}
			return dev < cur;
		}else{
			return false;
		}
	}


	/**
	 * 判断手机当前wifi是否为5G
	 * @param context
	 * @param wifiName：当前连接的wifi的ssid
	 * @return
	 */
	public boolean is5GWIFI(Context context, String wifiName) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String frequency = null;
		// Scan-result SSIDs carry no quotes while WifiInfo.getSSID may, so quotes are stripped
		// before comparing.
		String ssid = wifiName.replace("\"", "");
		if (wifiName != null && wifiName.length() > 2) {
			for (ScanResult scanResult : wifiManager.getScanResults()) {
				if (scanResult.SSID.equals(ssid)) {
					frequency = String.valueOf(scanResult.frequency);
					break;
				}
			}
		}
		// True when the first matching network's frequency in MHz starts with 5, e.g. 5180 is true
		// and 2437 is false.
		return frequency != null && frequency.length() > 0 && frequency.charAt(0) == '5';
	}
	/**
	 * 获取当前连接的wifi信息
	 * @param context
	 * @return
	 */
	public WifiInfo getCurWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return wifiinfo;
	}

	/**
	 * 获取当前连接的wifi名称
	 * @param context
	 * @return
	 */
	public String getCurWifiName(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		String ssid = wifiinfo.getSSID();
		// WifiInfo.getSSID wraps UTF-8 names in double quotes; only a name quoted at both ends is
		// unwrapped.
		if(("\"").equals(ssid.substring(0,1)) && ("\"").equals(ssid.substring(ssid.length()-1,ssid.length()))){
			ssid = ssid.substring(1,ssid.length()-1);
		}
		return ssid;
	}

	/**
	 * 根据时间戳转换为 x天/月/年前
	 * @param date
	 * @return
	 */
	public String getProbableTime(long date){
		String result = "";
		// The input is in seconds and SimpleDateFormat needs milliseconds.
		date = date * 1000;
		SimpleDateFormat formatYear = null;
		SimpleDateFormat formatMonth = null;
		SimpleDateFormat formatDay = null;
		SimpleDateFormat timeFormat = null;
		Date today = new Date();
		formatYear = new SimpleDateFormat("yyyy");
		int todayYear = Integer.parseInt(formatYear.format(today));
		int dataYear = Integer.parseInt(formatYear.format(date));
		// Year, month and day are compared as calendar fields in the default time zone, not as
		// elapsed time.
		if(todayYear == dataYear){
			formatMonth = new SimpleDateFormat("MM");
			int todayMonth = Integer.parseInt(formatMonth.format(today));
			int dataMonth = Integer.parseInt(formatMonth.format(date));
			if(todayMonth == dataMonth){
				formatDay = new SimpleDateFormat("dd");
				int todayDay = Integer.parseInt(formatDay.format(today));
				int dataDay = Integer.parseInt(formatDay.format(date));
				timeFormat = new SimpleDateFormat("HH:mm");
				int distanceDay = todayDay - dataDay;
				switch (distanceDay){
					case 0:
						result = "今天"+timeFormat.format(date);
						break;
					case 1:
						result = "昨天"+timeFormat.format(date);
						break;
					case 2:
						result = "前天"+timeFormat.format(date);
						break;
					default:
						result = Integer.toString(todayDay - dataDay)+"天前";
						break;
				}
				return result;
			}else if(todayMonth > dataMonth){
				result = Integer.toString(todayMonth - dataMonth)+"个月前";
			}else{
				result = "很早之前";
			}
		}else if(todayYear > dataYear){
			result = Integer.toString(todayYear - dataYear)+"年前";
		}else{
			result = "很早之前";
		}
		return result;
	}

	/**
	 * 通过广播获取名称
	 * @param record
	 * @return
	 */
	public String getNameByRecord(String record) {
		String name = null;
		try {
			// A record is a hex string. For this prefix with at least 50 characters, hex
			// characters 10 to 30, ten bytes, hold the name.
			if (record.startsWith("F5") && record.length() >= 50) {
				name = record.substring(10, 30);
				// Trailing "00" byte pairs are padding and are stripped one pair at a time. If the
				// field is all zeros it becomes empty, and the decoder then returns "".
				for (int i = name.length(); i > 0; i -= 2) {
					if (!name.endsWith("00")) {
						name = name.substring(0, i);
						break;
					} else {
						name = name.substring(0, i - 2);
					}
				}
				name = gb2312ToWord(name);
			} else if (record.length() > 50) {
				name = record.substring(12, 28);
				for (int i = name.length(); i > 0; i -= 2) {
					if (!name.endsWith("00")) {
						name = name.substring(0, i);
						break;
					} else {
						name = name.substring(0, i - 2);
					}
				}
				name = gb2312ToWord(name);
			} else if (record.startsWith("7E") && record.length() == 32) {
				name = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}
		return name;
	}

	/**
	 * 根据bytes转换为可读的String内容
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public String gb2312ToWord(String str) throws Exception {
		// Each pair of hex digits becomes one byte, e.g. "4142" gives 0x41, 0x42; a non-hex digit
		// throws NumberFormatException to the caller.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			byte high = Byte.parseByte(
					str.substring(i * 2, i * 2 + 1), 16);
			byte low = Byte.parseByte(
					str.substring(i * 2 + 1, i * 2 + 2), 16);
			bytes[i] = (byte) (high << 4 | low);
		}

		if(bytes.length > 0){
			String tmp = new String(bytes, "gb2312");
			return tmp;
		}
		return "";
	}

	public void deleteAllFiles(File root) {
		// Recurses into directories and deletes only regular files, so the directory tree itself
		// is left in place.
		if (root.isDirectory()) { // 判断是否为文件夹
			File files[] = root.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteAllFiles(files[i]);
			}
		} else if (root.exists()) { // 判断是否存在
			root.delete();
		}
	}
	/**
	 * 比较固件版本号
	 * @param firVerStr1
	 * @param firVerStr2
	 * @return
	 */
	public boolean compareVersions(String firVerStr1,String firVerStr2)
	{
		// Returns true only when the first version is greater; empty or null input gives false.
		if(TextUtils.equals(firVerStr1,"") || TextUtils.equals(firVerStr2,""))
		{
			return false;
		}
		if(firVerStr1 == null || firVerStr2 == null) {
			return false;
		}
		String[] firVersion1 = firVerStr1.split("\\.");
		String[] firVersion2 = firVerStr2.split("\\.");
		// Equal segment counts compare segment by segment; the first difference decides, and equal
		// versions give false.
		if(firVersion1.length == firVersion2.length) {
			for(int a=0; a<firVersion1.length; a++) {
				if(Integer.parseInt(firVersion1[a]) > Integer.parseInt(firVersion2[a])) {
					return true;
				}else if(Integer.parseInt(firVersion1[a]) < Integer.parseInt(firVersion2[a])) {
					return false;
				}else {
					int version1 = Integer.parseInt(firVersion1[a]);
					int version2 = Integer.parseInt(firVersion2[a]);
				}
			}
		}else if(firVersion1.length > firVersion2.length) {
			// When the first is longer and the shared part is equal, any non-zero extra segment
			// makes it greater: "1.2.1" vs "1.2" is true, "1.2.0" vs "1.2" is false.
			for(int a=0; a<firVersion2.length; a++) {
				if(Integer.parseInt(firVersion1[a]) > Integer.parseInt(firVersion2[a])) {
					return true;
				}else if(Integer.parseInt(firVersion1[a]) < Integer.parseInt(firVersion2[a])) {
					return false;
				}else if(Integer.parseInt(firVersion1[a]) == Integer.parseInt(firVersion2[a])) {
					if(firVersion2.length != 0) {
						if(a == (firVersion2.length-1)) {
							for(a = a + 1; a<firVersion1.length; a++) {
								if(Integer.parseInt(firVersion1[a]) != 0) {
									return true;
								}else if(a == (firVersion1.length-1)) {
									return false;
								}
							}
						}else {
							continue;
						}
					}
				}
			}
		}else if(firVersion1.length < firVersion2.length) {
			// When the first is shorter, an equal shared part gives false. Any non-numeric segment
			// throws NumberFormatException.
			for(int a=0; a<firVersion1.length; a++) {
				if(Integer.parseInt(firVersion1[a]) > Integer.parseInt(firVersion2[a])) {
					return true;
				}else if(Integer.parseInt(firVersion1[a]) < Integer.parseInt(firVersion2[a])) {
					return false;
				}else if(Integer.parseInt(firVersion1[a]) == Integer.parseInt(firVersion2[a])) {
					if(firVersion1.length != 1) {
						if(a == (firVersion1.length-1)) {
							return false;
						}
					}
				}
			}
		}
		return false;
	}
}
