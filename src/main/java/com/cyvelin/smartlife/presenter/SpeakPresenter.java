/*
 * Connects a speech synthesizer and a speech recognizer to a chat screen behind ISpeakView, and
 * acts as the Chatter that its listeners are built with, so their callbacks reach the view through
 * isEnabled, instruct, chat and the toggle methods. Chat entries live in listContent, which
 * initChatList hands to the view; chat appends to it and then asks the view to refresh and scroll.
 * initSpeech must run before startSpeaking, stopSpeaking or cancelSpeaking, because they call the
 * recognizer directly, while chat creates the synthesizer itself if needed.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.Chatter;
import com.cyvelin.smartlife.util.MyRecognizerListener;
import com.cyvelin.smartlife.util.MySynthesizerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ISpeakView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 语音Presenter层
 */
public class SpeakPresenter  extends BasePresenter implements Chatter {

    private Context context;
    private ISpeakView speakView;
    public  SpeechSynthesizer speechSynthesizer;
    public  SpeechRecognizer speechRecognizer;
    private MySynthesizerListener mySynthesizerListener;
    /**
     * Created on first use by startSpeaking or initWelcome and then reused, so both share one
     * listener instance.
     */
    public  MyRecognizerListener myRecognizerListener;
    /**
     * Backing data for the chat list; each entry maps "sender" to the mode int and "content" to
     * the text. The view receives this same list object in initChatList, so entries added here
     * appear after notifyList.
     */
    private List<HashMap<String, Object>> listContent=new ArrayList<>();

    public SpeakPresenter(Context context, ISpeakView speakView) {
        this.context=context;
        this.speakView=speakView;
    }

    /**
     * Both init steps are guarded by null checks, so calling this again keeps the existing engines
     * and their parameters.
     */
    public void initSpeech(){
        initTTS();
        initRecognizer();
    }


    /**
     * speak button enable or not
     */
    @Override
    public boolean isEnabled() {
        return speakView.isSpeakEnable();
    }

    /**
     * show a hint on the speak button
     * @param hint hint text
     */
    @Override
    public void instruct(String hint) {
        speakView.setSpeakHint(hint);
    }

    /**
     * add messages to chat list, speak them when mode is 1
     * @param words message to display
     * @param mode sender of the message
     */
    @Override
    public void chat(String[] words, int mode) {
        // Lazy creation lets chat run even if initSpeech was never called; the recognizer is not
        // created here.
        if (speechSynthesizer==null){initTTS();}
            // Each string becomes its own entry, so a call with two words adds two rows in order.
            for (String word : words) {
                //首先将文本内容转为可用的内容
                HashMap<String,Object> content =new HashMap<>();
                content.put("sender",mode);
                content.put("content", word);
                listContent.add(content);
                //朗读内容
                if (mode==1){
                    // Only mode 1 entries are read aloud; initWelcome uses mode 2, so its text is
                    // only displayed. A single synthesizer listener is created once and reused for
                    // every utterance.
                    if (mySynthesizerListener==null){mySynthesizerListener=new MySynthesizerListener(this);}
                    speechSynthesizer.startSpeaking(word,mySynthesizerListener);
                }
            }
            // The view is refreshed once after all words are added, then scrolled to the newest
            // entry: with three entries the selected index is 2.
            speakView.notifyList();
            speakView.setSelection(listContent.size()-1);
    }

    /**
     * enable or disable the speak button
     * @param on enable or not
     */
    @Override
    public void toggleChatButton(boolean on) {
            speakView.setSpeakEnable(on);
    }

    /**
     * long touch state
     * @param on  long touch or not
     */
    @Override
    public void toggleChatLong(boolean on) {
            speakView.isOntouchLong(on);
    }

    /**
     * cancel zone indicator
     * @param status 0 show, 1 remove, 2 off
     */
    @Override
    public void toggleChatIndicator(int status) {
        switch (status){
            case 0:
                speakView.cancelZoneOn();
                break;
            case 1:
                speakView.removeCancelZone();
                break;
            case 2:
                speakView.cancelZoneOff();
                break;
            default:
                break;
        }
    }

    /**
     * get this activity
     */
    @Override
    public Activity getActivity() {
        return speakView.getActivity();
    }

    /**
     * 初始化语音合成
     */
    private void initTTS(){
        // Parameters are set only when the engine is first created, so later calls do not re-read
        // the device language.
        if (speechSynthesizer==null){
            speechSynthesizer=SpeechSynthesizer.createSynthesizer(context, null);
            // The locale's language code, such as "en" or "zh", is turned into a voice name by
            // Tools.
            String env = context.getResources().getConfiguration().locale.getLanguage();
            Tools tools=new Tools();
            String voiceName = tools.getXunfeiVoiceName(env);
            speechSynthesizer.setParameter( "voice_name", voiceName);
            speechSynthesizer.setParameter( "speed", "65" );
            speechSynthesizer.setParameter("volume", "80");
            speechSynthesizer.setParameter("engine_type",
                    "cloud");
        }
    }

    /**
     * 初始化语音识别
     */
    private void initRecognizer(){
        if (speechRecognizer ==null){
            speechRecognizer=SpeechRecognizer.createRecognizer(context,null);
            // 设置返回结果格式
            speechRecognizer.setParameter("result_type", "plain");
            //设置语言
            String env = context.getResources().getConfiguration().locale.getLanguage();
            Tools tools=new Tools();
            String language = tools.getXunfeiLanguage(env);
            speechRecognizer.setParameter("language", language);

            //设置相关格式
            speechRecognizer.setParameter("domain", "iat");
            speechRecognizer.setParameter("accent", "mandarin ");
        }
    }

    /**
     * cancel speak
     */
    public void cancelSpeaking(){
        // Uses speechRecognizer directly, so initSpeech must have run before this or stopSpeaking.
        speechRecognizer.cancel();
    }

    /**
     * stop speak
     */
    public void stopSpeaking() {
        speechRecognizer.stopListening();
    }


    /**
     * start speaking
     */
    public void startSpeaking(){
        if (myRecognizerListener==null){myRecognizerListener=new MyRecognizerListener(this);}
        // Results go to myRecognizerListener, which was built with this presenter and calls back
        // into the Chatter methods.
        speechRecognizer.startListening(myRecognizerListener);
    }


    /**
     * bind list
     */
    public void initChatList(){
        // The view displays the reference passed here, so later chat calls only need notifyList to
        // show up.
        speakView.bindList(listContent);
    }

    /**
     * Welcome Talking
     */
    public void initWelcome(){
        //语言提示和显示

        this.chat(new String[]{context.getString(R.string.tv_speak_welcome)}, 2);
        // The welcome text is shown without being spoken, then the shared recognizer listener's
        // hello is called; the listener is created here if startSpeaking has not done so yet.
        if (myRecognizerListener==null){myRecognizerListener=new MyRecognizerListener(this);}
        myRecognizerListener.hello();
    }




}
