/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.cydanix.adapter;

public class MyFragmentPagerAdapter {

}
