/*
 * Stand-in for the MSA OAID SDK's native library (libmsaoaidsec), a device service that cannot
 * exist off a phone. YoFiSdkImp.onApplicationCreate loads it by name; it holds nothing, and the
 * Java side of the stand-in (stubs/com/bun/miitmdid) answers that no OAID is supported.
 */
void msaoaidsec_stand_in(void) {
}
