package net.dalranor.mgui.base.fxml;

/**
 * Editable text cell: shows the item's text and commits the typed text as the value.
 */
public class EditingTableCell<S, T> extends AbstractEditableTableCell<S, T> {

    @Override
    protected String getString() {
        // A null item shows as empty text.
        return getItem() == null ? "" : getItem().toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void commitHelper(boolean losingFocus) {
        // This is correct only when T is String: the typed text is committed as it stands, with no
        // conversion.
        commitEdit((T) textField.getText());
    }
}
