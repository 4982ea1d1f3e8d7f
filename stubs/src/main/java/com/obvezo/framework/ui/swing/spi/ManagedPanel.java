/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing.spi;

/** A panel of a dialog that the host manages. */
public interface ManagedPanel {
}
