package com.lorbevo.items;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** NavigationBar reads its attributes by raw index (0..13): the styleable's order must match. */
public class NavigationBarAttrsTest {
    @Test
    public void attributeIndicesAreThoseTheViewReads() {
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, new int[] {
                R.styleable.NavigationBar_backArrowVisiable, R.styleable.NavigationBar_backImage,
                R.styleable.NavigationBar_barBackground, R.styleable.NavigationBar_bottomBorder,
                R.styleable.NavigationBar_collectResource, R.styleable.NavigationBar_leftButtonTint,
                R.styleable.NavigationBar_right2Text, R.styleable.NavigationBar_rightImage,
                R.styleable.NavigationBar_rightText, R.styleable.NavigationBar_rightTextDrawable,
                R.styleable.NavigationBar_showBackground, R.styleable.NavigationBar_titleText,
                R.styleable.NavigationBar_titleTextColour, R.styleable.NavigationBar_titleTextSize});
    }
}
