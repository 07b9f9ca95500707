package net.dalranor.mgui.base.fxml;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Table cell that parses typed numbers with a NumberFormat. Optionally, empty input commits 0, and
 * partial matches such as "12abc" are rejected.
 */
public class NumericEditableTableCell<S, T extends Number> extends AbstractEditableTableCell<S, T> {

    protected NumberFormat m_format;
    protected boolean m_emptyZeros;
    protected boolean m_completeParse;

    public NumericEditableTableCell() {
        this(NumberFormat.getInstance(), true, true, true);
    }

    public NumericEditableTableCell(NumberFormat format, boolean emptyZero, boolean integerOnly, boolean completeParse) {
        m_format = format;
        m_emptyZeros = emptyZero;
        m_completeParse = completeParse;
        m_format.setParseIntegerOnly(integerOnly);
    }

    @Override
    protected String getString() {
        S model = getTableRow().getItem();
        return getItem() == null ? ""
                : m_format.format(getTableColumn().getCellData(model));
    }

    @Override
    protected void commitHelper(boolean losingFocus) {
        if (this.textField == null) {
            return;
        }
        try {
            String input = textField.getText();
            if (input != null) {
                input = input.trim();
                // Separators are left as typed for the locale-aware format to interpret.
                //Update the text in case it is a bad input
                setText(input);
            }
            if (input == null || input.length() == 0) {
                if (m_emptyZeros == true) {
                    //Empty input is committed as 0
                    setText(m_format.format(0));
                    // The committed zero has the type of the edited value, as typed input does.
                    commitEdit(asItemType(m_format.parse(m_format.format(0))));
                } //If 'emptyZeros' is false, nothing is committed

                return;
            } else {
                ParsePosition position = new ParsePosition(0);
                Number parsedNumber = m_format.parse(input, position);
                // Under complete parsing, trailing text makes the input invalid instead of being
                // ignored.
                if (m_completeParse && position.getIndex() != input.length()) {
                    throw new ParseException("Failed to parse string: " + input, position.getIndex());
                }
                // Index 0 means no digits were read; parse returned null.
                if (position.getIndex() == 0) {
                    throw new ParseException("Failed to parse number from the string: " + input, position.getIndex());
                }
                commitEdit(asItemType(parsedNumber));
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            // A bad value is kept in edit mode while the field has focus; on focus loss the edit
            // is dropped.
            if (losingFocus) {
                cancelEdit();
            }
        }
    }

    /**
     * The format parses a whole number to a Long and any other to a Double; an Integer or Double
     * value being edited gets the typed number in its own type.
     */
    @SuppressWarnings("unchecked")
    private T asItemType(Number number) {
        if (getItem() instanceof Integer) {
            return (T) Integer.valueOf(number.intValue());
        }
        if (getItem() instanceof Double) {
            return (T) Double.valueOf(number.doubleValue());
        }
        return (T) number;
    }
}
