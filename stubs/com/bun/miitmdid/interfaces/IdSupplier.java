// Stand-in for the MSA (China Mobile Security Alliance) OAID SDK device service, not on any public
// registry. The ids one device answer carries.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
