/*
 * Contract for reading and setting a boxed Boolean first-load flag.
 */
package com.zalverel.interfaces;

public interface HomePageFirstLoad {
    Boolean getFirstLoad();
    void setFirstLoad(Boolean value);
}
