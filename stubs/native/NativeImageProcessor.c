/*
 * Stand-in for the zomato photofilters library's native part: the library that
 * System.loadLibrary("NativeImageProcessor") loads. The stand-in filters in Java
 * (com.zomato.photofilters.imageprocessors.Filter), so it exports nothing.
 */
