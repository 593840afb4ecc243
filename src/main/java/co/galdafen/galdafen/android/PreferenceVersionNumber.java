/*
 * Declares an empty public class with no fields or methods.
 */
package co.galdafen.galdafen.android;

public class PreferenceVersionNumber {

}
