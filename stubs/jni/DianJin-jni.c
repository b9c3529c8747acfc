/*
 * Stand-in for the maker's native library "DianJin-jni", which can't be had here.
 * It is empty: it only lets com.rensabex.JniUtils load, so that its Java methods run.
 * None of JniUtils' native methods is written here, and nothing they hide is decoded.
 */
