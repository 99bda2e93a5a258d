/*
 * Abstract layer between FontFamily and the default and named families.
 */
package app.compose.data;

public abstract class FontFamilyBase extends FontFamily {
}
