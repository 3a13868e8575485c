// Stand-in for the MSA (China Mobile Security Alliance) OAID SDK device service, not on any public
// registry. Receives the device's answer.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
