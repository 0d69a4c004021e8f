/*
 * Stand-in for the outside library hdf.hdf5lib.H5 (the HDF5 native binding), written for this
 * project. The code only names this class (for a logger), so it holds nothing.
 */
package hdf.hdf5lib;

public class H5 {
}
