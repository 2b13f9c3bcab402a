package com.fensavan.easyreporter;

/** Small interface to support easy copying from UI to Model, and from Model to UI. */
public interface UiModelable {
	
	/** Move this data from UI to Model */
	public boolean uiToModel(boolean validate);

	/** Move this data from Model to UI */
	public void modelToUi();
	
}
