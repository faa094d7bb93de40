/*
 * Stand-in for the Yunva voice-chat SDK's native library (libYvImSdk.so). The Java stand-in
 * com.yunva.im.sdk.lib.YvLoginInit calls nothing native: the library only has to load.
 */
