/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.vellafen.game.android.oxYouMi.model;

public class EmptyMarker {
}
