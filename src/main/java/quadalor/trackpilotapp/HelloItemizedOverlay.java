/*
 * Declares an empty class with no fields or methods.
 */
package quadalor.trackpilotapp;

public class HelloItemizedOverlay {
}
