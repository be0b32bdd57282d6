/*
 * Declares an empty class with no fields or methods.
 */
package com.vellafen.game.android.oxYouMi.remote;

public class DataHolder {
}
