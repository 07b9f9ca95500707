/*
 * Shows a cell's value as text and, while editing, swaps in one TextField that the cell reuses for
 * all its edits. startEdit builds the field on first use and wires its handlers once; cancelEdit
 * and updateItem switch the cell back between plain text and the field. The subclass gives the
 * text through getString and turns the typed text into a committed value in commitHelper.
 */
package net.dalranor.mgui.base.fxml;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Table cell edited in a TextField: Enter or leaving the field commits through commitHelper,
 * Escape cancels; the subclass gives the text shown and turns the typed text into a value.
 */
public abstract class AbstractEditableTableCell<S, T> extends TableCell<S, T> {

    protected TextField textField;

    protected abstract String getString();

    protected abstract void commitHelper(boolean losingFocus);

    @Override
    public void startEdit() {
        super.startEdit();
        // The field and its three handlers are made once per cell, so later edits reuse them
        // instead of stacking more listeners.
        if (textField == null) {
            textField = new TextField();
            textField.setOnAction(e -> commitHelper(false));
            textField.setOnKeyPressed(e -> {
                if (e.getCode() == KeyCode.ESCAPE) cancelEdit();
            });
            // A focus loss commits only while the cell is still editing, so losing focus after a
            // commit or an Escape does nothing; true tells commitHelper which way the commit came.
            textField.focusedProperty().addListener((obs, was, focused) -> {
                if (!focused && isEditing()) commitHelper(true);
            });
        }
        textField.setText(getString());
        setText(null);
        setGraphic(textField);
        textField.selectAll();
        textField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getString());
        setGraphic(null);
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else if (isEditing()) {
            textField.setText(getString());
            setText(null);
            setGraphic(textField);
        } else {
            setText(getString());
            setGraphic(null);
        }
    }
}
