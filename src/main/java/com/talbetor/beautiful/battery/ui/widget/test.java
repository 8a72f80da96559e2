/*
 * Declares an empty public class named test with no fields or methods.
 */
package com.talbetor.beautiful.battery.ui.widget;

public class test {

}
