package com.evrebex.dataobjects.palette;

import javax.swing.tree.DefaultTreeModel;

/**
 * The code palette: Language nodes under a PaletteRoot, filled by PaletteData.
 */
public class PaletteModel extends DefaultTreeModel {
	public PaletteModel() {
		super(new PaletteRoot());
	}
}
