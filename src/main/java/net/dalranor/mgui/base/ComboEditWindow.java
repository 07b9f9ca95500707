/*
 * Modal SWT dialog that asks the user to pick one entry from a read-only drop-down, either as a
 * yes/no question or as a choice among given strings. Each package-level open overload stores its
 * inputs in fields and then calls the private open(). That method builds the widgets, fills and
 * preselects the combo in setUp, and runs the event loop until the shell is disposed. The button
 * handlers write boolResponse or stringResponse before closing the shell, and the overload returns
 * that field once the loop ends.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class ComboEditWindow extends Dialog {

    private List<String> optionLst = null;
    /**
     * Initial answer in boolean mode; setUp uses it to preselect "Sim" or "Não", and cancel
     * restores it.
     */
    private boolean choosen = false;
    /**
     * Entry to preselect in string mode; setUp compares it with each option by equals.
     */
    private String selected = "";
    /**
     * Chooses between the boolean mode and the string mode in setUp and in both button handlers.
     */
    private boolean isBoolean = false;
    private String titleStr = "Valor";
    private String labelStr = "Valor";
    private boolean boolResponse = false;
    /**
     * Only acceptBtnClick assigns this, so on a fresh instance cancelling or closing the window
     * returns null.
     */
    private String stringResponse = null;
    private Object result;
    private Shell shell;
    private Label label;
    private Button acceptBtn;
    private Button cancelBtn;
    private Combo optionComboBox;
    private Composite composite;

    ComboEditWindow(Shell parent) {
        super(parent);
        setText("Valor");
    }

    /**
     * Boolean mode expects the options to contain "Sim" and "Não". It returns true only when the
     * accepted text is exactly "Sim".
     */
    boolean open(boolean choose, List<String> options) {
        this.choosen = choose;
        this.optionLst = options;
        this.isBoolean = true;
        // Seeding the response with the initial value means closing the window from its title bar
        // also returns the caller's original choice.
        this.boolResponse = choose;

        open();

        return this.boolResponse;
    }

    String open(String choose, List<String> options) {
        this.selected = choose;
        this.optionLst = options;
        this.isBoolean = false;

        open();

        return this.stringResponse;
    }

    /**
     * The title and label are stored before delegating because createContents reads titleStr and
     * labelStr while it builds the shell.
     */
    String open(String choose, List<String> options, String winTitle, String labelStr) {
        this.titleStr = winTitle;
        this.labelStr = labelStr;
        open(choose, options);
        return this.stringResponse;
    }

    private Object open() {
        createContents();
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        // The combo is filled only after the shell is open, and setUp packs the window again once
        // the items are in.
        setUp();

        // Pumps events until a handler closes the shell. A NullPointerException thrown while
        // dispatching is reported through sendCrashError, and the loop keeps running.
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (NullPointerException e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
        return result;
    }

    private void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        Font font = Globals.coreWorker.normalFont;
        shell.setFont(font);
        // Replaces the "Valor" set in the constructor with titleStr, which an overload may have
        // changed before this runs.
        setText(this.titleStr);
        shell.setText(getText());
        shell.setSize(368, 100);
        // Uses three columns. Row one holds the label and the combo, which spans two columns. The
        // two empty labels below fill row two's first two cells, so the button composite lands in
        // column three.
        GridLayout gl_shell = new GridLayout(3, false);
        shell.setLayout(gl_shell);

        label = new Label(shell, SWT.NONE);
        label.setFont(font);
        label.setText(this.labelStr);

        optionComboBox = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
        optionComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        optionComboBox.setFont(font);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);

        composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        GridLayout gl_composite = new GridLayout(2, true);
        gl_composite.marginWidth = 0;
        gl_composite.verticalSpacing = 0;
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);

        cancelBtn = new Button(composite, SWT.PUSH);
        GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelBtnClick();
            }
        });
        cancelBtn.setFont(font);
        cancelBtn.setText("Cancelar");

        acceptBtn = new Button(composite, SWT.PUSH);
        GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_acceptBtn.widthHint = 80;
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                acceptBtnClick();
            }
        });
        acceptBtn.setFont(font);
        acceptBtn.setText("Aceitar");
        GUIAux.packWindow(shell);
    }

    private void cancelBtnClick() {
        if (isBoolean) {
            this.boolResponse = this.choosen;
        }
        shell.close();
    }

    private void acceptBtnClick() {
        shell.forceFocus();

        String sel = optionComboBox.getText();

        if (isBoolean) {
            // Any other text gives false, including "" when the option list was empty and nothing
            // could be selected.
            this.boolResponse = sel.equals("Sim");
        } else {
            this.stringResponse = sel;
        }

        shell.close();
    }

    private void setUp() {
        /**
         * Configure options
         */

        int selected = -1, crr = 0;


        // Keeps the index of the last matching option. For example, in boolean mode with choosen
        // true and options ["Não","Sim"], selected ends as 1.
        for (String opts : optionLst) {
            optionComboBox.add(opts);

            if (isBoolean) {
                if (this.choosen) {
                    if (opts.equals("Sim"))
                        selected = crr;
                } else {
                    if (opts.equals("Não"))
                        selected = crr;
                }
            } else {
                if (this.selected.equals(opts))
                    selected = crr;
            }
            crr++;
        }
        // With no match the first item is shown; with an empty list nothing is selected.
        if (selected != -1) {
            optionComboBox.select(selected);
        } else if (optionComboBox.getItemCount() > 0) {
            optionComboBox.select(0);
        }
        GUIAux.packWindow(shell);
    }
}
