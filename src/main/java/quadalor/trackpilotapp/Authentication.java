/*
 * Declares an empty abstract base type with no members or behavior.
 */
package quadalor.trackpilotapp;

public abstract class Authentication {
}
