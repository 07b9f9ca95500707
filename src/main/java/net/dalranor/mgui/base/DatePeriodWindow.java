/*
 * Modal dialog for choosing a yearly period as a start and an end day/month pair, with no year.
 * open(dates) builds the widgets, then setUp fills both month combos with 1 to 12. The
 * month-change handlers then fill each day combo through writeDays with as many days as its month
 * has, and the given days are selected. Changing a month later refills only that side's day combo
 * and clamps the chosen day to the new length. Accept parses all four combos into the array that
 * open returns; cancel or closing the window returns null.
 */
package net.dalranor.mgui.base;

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

/**
 * Window to create a period date filter
 */
class DatePeriodWindow extends Dialog {

    private Shell shell;
    private Combo startMonthCombo;
    private Combo endMonthCombo;
    private Combo startDayCombo;
    private Combo endDayCombo;

    /**
     * Stays null unless accept parses all four combos successfully.
     */
    private int[] result;  //result:  0=sday | 1=smonth | 2=eday | 3=emonth
    /**
     * Create the dialog.
     *
     * @param parent
     */
    DatePeriodWindow(Shell parent) {
        super(parent);
        setText("Periodo");
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    int[] open(int[] dates) {
        createContents();
        shell.open();
        shell.layout();
        // Fills the combos after the shell is shown but before the event loop starts, so the user
        // first interacts with preselected values.
        setUp(dates);

        Display display = getParent().getDisplay();

        // Pumps events until a handler closes the shell. A NullPointerException thrown while
        // dispatching is reported through sendCrashError.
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

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
        Font font = Globals.coreWorker.normalFont;
        shell.setFont(font);
        shell.setText(getText());
        shell.setSize(276, 187);
        // Three columns: the first row is a blank cell plus two column headers, then each period
        // row is a caption, a month combo and a day combo.
        shell.setLayout(new GridLayout(3, false));

        // The blank first cell pushes the two headers above the month and day combo columns.
        new Label(shell, SWT.NONE);

        // Its text "Mês" sits over the second column, which holds the month combos.
        Label lblDia = new Label(shell, SWT.NONE);
        lblDia.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblDia.setText("Mês");
        lblDia.setFont(font);

        // Its text "Dia" sits over the third column, which holds the day combos.
        Label lblMs = new Label(shell, SWT.NONE);
        lblMs.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblMs.setText("Dia");
        lblMs.setFont(font);

        Label lblIncioDoPeriodo = new Label(shell, SWT.NONE);
        lblIncioDoPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblIncioDoPeriodo.setText("Início do periodo");
        lblIncioDoPeriodo.setFont(font);

        startMonthCombo = new Combo(shell, SWT.READ_ONLY);
        startMonthCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                startMonthComboChanged();
            }
        });
        GridData gd_startMonthCombo = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_startMonthCombo.widthHint = 45;
        startMonthCombo.setLayoutData(gd_startMonthCombo);
        startMonthCombo.setFont(font);

        startDayCombo = new Combo(shell, SWT.READ_ONLY);
        GridData gd_startDayCombo = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_startDayCombo.widthHint = 45;
        startDayCombo.setLayoutData(gd_startDayCombo);
        startDayCombo.setFont(font);

        Label lblFinalDoPeriodo = new Label(shell, SWT.NONE);
        lblFinalDoPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblFinalDoPeriodo.setText("Final do periodo");
        lblFinalDoPeriodo.setFont(font);

        endMonthCombo = new Combo(shell, SWT.READ_ONLY);
        endMonthCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                endMonthComboChanged();
            }
        });
        GridData gd_endMonthCombo = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_endMonthCombo.widthHint = 45;
        endMonthCombo.setLayoutData(gd_endMonthCombo);
        endMonthCombo.setFont(font);

        endDayCombo = new Combo(shell, SWT.READ_ONLY);
        GridData gd_endDayCombo = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_endDayCombo.widthHint = 45;
        endDayCombo.setLayoutData(gd_endDayCombo);
        endDayCombo.setFont(font);

        // Spans all three columns and is right-aligned, so both buttons end up under the day
        // column.
        Composite composite = new Composite(shell, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));

        Button cancelBtn = new Button(composite, SWT.NONE);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelBtnClicked();
            }
        });
        GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.setText("Cancelar");
        cancelBtn.setFont(font);

        Button acceptBtn = new Button(composite, SWT.NONE);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                acceptBtnClicked();
            }
        });
        GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_acceptBtn.widthHint = 80;
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.setText("Aceitar");
        acceptBtn.setFont(font);
        GUIAux.packWindow(shell);
    }

    private void setUp(int[] dates) {

        for (int x = 1; x < 13; x++) {
            startMonthCombo.add(Integer.toString(x));
            endMonthCombo.add(Integer.toString(x));
        }
        // The index is the month minus one, so dates[1] = 3 selects "3". The handlers are called
        // directly below because select does not fire selection listeners.
        startMonthCombo.select(dates[1] - 1);
        endMonthCombo.select(dates[3] - 1);
        startMonthComboChanged();
        // Both day combos must be filled before their days can be selected, so these calls have to
        // precede the two selects below.
        endMonthComboChanged();

        // The index is the day minus one. For example, dates[0] = 15 selects "15" once the month
        // has at least 15 days.
        startDayCombo.select(dates[0] - 1);
        endDayCombo.select(dates[2] - 1);
    }

    private void startMonthComboChanged() {
        String month = startMonthCombo.getText();

        try {
            int sm = Integer.parseInt(month);
            int ndays = 31;
            // Month 2 gives 28 days, months 4, 6, 9 and 11 give 30, and every other number keeps
            // the default of 31.
            switch (sm) {
                case 2:
                    ndays = 28;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    ndays = 30;
                    break;
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    ndays = 31;
                    break;
            }
            writeDays(ndays, true);
        } catch (NumberFormatException e) {

        }
    }

    /**
     * startCombo picks which day combo to rebuild. The currently shown day is read before the
     * items are replaced, so it can be carried over.
     */
    private void writeDays(int ndays, boolean startCombo) {
        int daysel = 1;
        String daySelTxt = startDayCombo.getText();
        if (!startCombo)
            daySelTxt=endDayCombo.getText();
        // An empty day combo, as on the first fill from setUp, is treated as day 1.
        if (daySelTxt.trim().isEmpty()) {
            daySelTxt = "1";
        }

        try {
            daysel = Integer.parseInt(daySelTxt);
            // Clamps to the new month length. For example, day 31 with the month changed to 4
            // gives 30 items and selects index 29, which is "30".
            if (daysel > ndays)
                daysel = ndays;

            if (startCombo){
                startDayCombo.removeAll();
                for (int x = 1; x <= ndays; x++)
                    startDayCombo.add(Integer.toString(x));
                startDayCombo.select(daysel - 1);
            }else{
                endDayCombo.removeAll();
                for (int x = 1; x <= ndays; x++)
                    endDayCombo.add(Integer.toString(x));
                endDayCombo.select(daysel - 1);
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Mirrors startMonthComboChanged for the end pair, with the same month-length table, and calls
     * writeDays with false.
     */
    private void endMonthComboChanged() {
        String month = endMonthCombo.getText();

        try {
            int sm = Integer.parseInt(month);
            int ndays = 31;
            switch (sm) {
                case 2:
                    ndays = 28;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    ndays = 30;
                    break;
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    ndays = 31;
                    break;
            }
            writeDays(ndays, false);
        } catch (NumberFormatException e) {

        }
    }

    private void cancelBtnClicked() {
        // Explicitly null, so open() reports a cancel the same way as closing the window.
        result = null;
        shell.close();
    }

    private void acceptBtnClicked() {
        shell.forceFocus();
        try {
            // These defaults are always overwritten by the parses below. Any parse failure jumps
            // to the empty catch before result is set or the shell closes, so the dialog stays
            // open.
            int sday = 1, smonth = 1;
            int eday = 31, emonth = 12;
            String sdaytxt = startDayCombo.getText();
            String smonthtxt = startMonthCombo.getText();
            String edaytxt = endDayCombo.getText();
            String emonthtxt = endMonthCombo.getText();

            sday = Integer.parseInt(sdaytxt);
            smonth = Integer.parseInt(smonthtxt);
            eday = Integer.parseInt(edaytxt);
            emonth = Integer.parseInt(emonthtxt);
            // The start and end are not compared, so a period such as 1/11 to 28/2 is returned as
            // entered.
            result = new int[]{sday, smonth, eday, emonth};

            shell.close();
        } catch (NumberFormatException e) {

        }
    }
}
