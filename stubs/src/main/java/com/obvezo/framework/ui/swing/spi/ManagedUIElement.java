/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.ui.swing.spi;

/** An element of a managed panel. */
public interface ManagedUIElement {
}
