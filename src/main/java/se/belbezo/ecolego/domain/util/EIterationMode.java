package se.belbezo.ecolego.domain.util;

public enum EIterationMode {
	NONE,
	EMPTY_INDEX,

	//fix values in dimensions that are not used by the expression
	//e.g X[Ny,Nx,Nz] * Y[Ny] + Z[Nx,Nz]
	//The expression only needs Ny values from X, Y and Z so Nx * Nz is not needed,
	//just take the first value in the list
	FIX_NON_USED_DIMENSIONS;
}
