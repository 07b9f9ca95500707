package net.dalranor.mgui.base;

/**
 * Dialogs opened either with an input object or without one.
 */
interface BaseDialogInterface {
	
	
	public abstract Object open(Object data);
	
	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public abstract Object open();

}
