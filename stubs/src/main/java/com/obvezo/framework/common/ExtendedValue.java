/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common;

/** The key of a value that the host attaches to a field or descriptor beyond the standard ones. */
public interface ExtendedValue {
}
