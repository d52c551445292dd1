/*
 * Page weight; Light pages below the top are destroyed when a page is activated.
 */
package app.screens;

public enum ScreenWeight {
    Unknown,
    Light,
    Main
}
