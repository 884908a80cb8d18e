/*
 * An empty class with no members, so it holds no state and runs no code.
 */
package com.welletro.app;

public class LegendActivity {
}
