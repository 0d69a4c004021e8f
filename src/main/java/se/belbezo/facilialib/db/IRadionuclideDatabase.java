package se.belbezo.facilialib.db;

import java.sql.SQLException;

import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;

/**
 * A database of radionuclides and their decays.
 */
public interface IRadionuclideDatabase extends IDatabase
{
	/**
	 * The decay chain that starts at parent: parent, its daughters, their daughters, ...
	 */
	NuclideDecayModel getDecayChain(INuclide parent) throws SQLException;
}
