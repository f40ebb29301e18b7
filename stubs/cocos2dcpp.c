/* Stand-in for the game's native library (Cocos2d-x engine and game C++): empty, so that System.loadLibrary("cocos2dcpp") loads. */
