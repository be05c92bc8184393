// Stand-in for the maker's engine savable-object interface (com.welronix.system.saving.propertylist.PLSavable).
package com.welronix.system.saving.propertylist;

import com.welronix.system.saving.StateSaverException;

public interface PLSavable {
	void saveState(PLStateSaver saver);

	void initWithStateLoader(PLStateLoader loader) throws StateSaverException;
}
