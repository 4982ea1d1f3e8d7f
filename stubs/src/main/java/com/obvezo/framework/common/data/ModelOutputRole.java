/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.data;

public enum ModelOutputRole { unknown, predictedValue }
