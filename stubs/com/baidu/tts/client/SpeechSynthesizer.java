// Stand-in for the online speech SDK's SpeechSynthesizer. The online speech service can't be
// reached from here, so speak reports an error code (non-zero) instead of speaking.
package com.baidu.tts.client;

public class SpeechSynthesizer {
    public int speak(String text) {
        return -1;
    }
}
