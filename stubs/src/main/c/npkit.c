/*
 * Stand-in for the native PKI toolbox library (libnpkit.so) that NPKIToolbox loads.
 */
