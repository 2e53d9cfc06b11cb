package com.caldetra.xqsAscan.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks text in Chinese through Android's TextToSpeech. initTTs starts the engine; text given
 * to speak before the engine is ready is not spoken.
 */
public class StringToAudioUtils implements TextToSpeech.OnInitListener {

    private Context context;
    private TextToSpeech tts;

    public StringToAudioUtils(Context context) {
        this.context = context;
    }

    public void initTTs() {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            LogUtil.e("语音合成初始化失败 status=" + status);
            return;
        }
        int result = tts.setLanguage(Locale.CHINA);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            LogUtil.e("语音合成不支持中文 result=" + result);
        }
    }

    public void speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
    }
}
