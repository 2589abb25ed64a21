/*
 * Three setup steps a screen implements: views, event handlers and parameters.
 */
package com.example.bycloudrestaurant.interf;

public interface IUi {
    void initView();

    void initEvents();

    void initParams();
}
