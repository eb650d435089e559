package com.alvator.data2;

/** Marks the start and end of a group of records pushed to a DataListener. */
public class DataGroup {
}
