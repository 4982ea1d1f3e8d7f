/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.extension.specification;

/** The way an arrow button points: the way it moves items. */
public enum ArrowButtonOrientation { left, right }
