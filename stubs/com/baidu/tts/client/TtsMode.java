// Stand-in for the online speech SDK's TtsMode: the app only names ONLINE.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
