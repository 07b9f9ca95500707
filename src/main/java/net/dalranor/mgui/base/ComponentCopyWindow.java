/*
 * Modal dialog that collects the names of the units to which a component should be copied. open()
 * builds the widgets, fills the tree from the active project through updateFractionLst, and then
 * runs the event loop. Ticking or unticking the virtual checkbox rebuilds the tree. On accept, the
 * current unit's name (if the same-fraction box is ticked) and the texts of the highlighted tree
 * items are gathered into the result, the project is marked as changed, and the shell closes.
 * Cancel or closing the window leaves the result null.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Window to copy one component to multiple fractions
 */
class ComponentCopyWindow extends Dialog {

    /**
     * Accumulator that acceptBtnClicked appends names to and then publishes as result.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Stays null unless accept is pressed, so callers of open() must treat null as a cancel.
     */
    private List<String> result;
    private Shell shell;
    private Button sameFracCheck;
    private Label label;
    private Tree fracListView;
    private Button acceptBtn;
    private Button cancelBtn;
    private Button virtualFractionCheck;
    private Composite composite;

    ComponentCopyWindow(Shell parent) {
        super(parent);
        setText("Copiar componente");
    }

    List<String> open() {
        createContents();
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        // Must run after createContents, because it reads the virtual checkbox and fills the tree
        // those calls created.
        setUp();

        // Pumps events until a handler closes the shell. A NullPointerException thrown while
        // dispatching is reported through sendCrashError, and the loop continues.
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

        shell.setSize(220, 240);
        shell.setLayout(new GridLayout(1, false));

        sameFracCheck = new Button(shell, SWT.CHECK);
        sameFracCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        sameFracCheck.setFont(font);
        sameFracCheck.setText("Copiar para a mesma fracção");

        label = new Label(shell, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        label.setFont(font);
        label.setText("Copiar para outras fracções");

        // MULTI lets several target units be highlighted at once. Accept reads this highlight
        // selection, not per-item check marks.
        fracListView = new Tree(shell, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        fracListView.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
        fracListView.setFont(font);

        virtualFractionCheck = new Button(shell, SWT.CHECK);
        virtualFractionCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        virtualFractionCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                virtualFractionChecked();
            }
        });
        virtualFractionCheck.setFont(font);
        virtualFractionCheck.setText("Incluir fracções virtuais");

        composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);

        cancelBtn = new Button(composite, SWT.PUSH);
        GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelBtnClicked();
            }
        });
        cancelBtn.setFont(font);
        cancelBtn.setText("Cancelar");

        acceptBtn = new Button(composite, SWT.PUSH);
        GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        gd_acceptBtn.widthHint = 80;
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                acceptBtnClicked();
            }
        });
        acceptBtn.setFont(font);
        acceptBtn.setText("Aceitar");
        GUIAux.packWindow(shell);
    }

    private void acceptBtnClicked() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        // Fixes the order of the result: the current unit comes first when ticked, then the
        // highlighted items in getSelection order. For example, with current unit A ticked and B
        // and C highlighted, the result is [A, B, C].
        if (sameFracCheck.getSelection())
            list.add(unit.getName());
        for (TreeItem ti : fracListView.getSelection()) {
            list.add(ti.getText());
        }
        this.result = list;
        // Runs on every accept, even when neither the checkbox nor any tree item was selected and
        // the list is empty.
        Globals.coreWorker.setProjectChanged();
        shell.close();
    }

    private void cancelBtnClicked() {
        shell.close();
    }

    private void virtualFractionChecked() {
        updateFractionLst();
    }

    private void setUp() {
        updateFractionLst();
    }

    /**
     * Clears and refills the tree, so repeated toggling of the virtual checkbox never duplicates
     * entries.
     */
    private void updateFractionLst() {
        boolean inc_virtual = false;/* Include virtual fractions?*/

        if (virtualFractionCheck.getSelection())
            inc_virtual = true;

        Project project = Globals.coreWorker.getActiveProject();

        Unit frac_active = Globals.coreWorker.getCurrentUnit();

        // The checkbox state is passed straight to getUnitLst, which decides which units are
        // listed.
        List<Unit> frac_lst = project.getUnitLst(inc_virtual);

        fracListView.removeAll();

        for (Unit unit : frac_lst) {

            // The comparison is by reference, and it keeps the current unit out of the tree;
            // copying to that unit goes through the separate checkbox instead.
            if (unit == frac_active) {
                continue;
            }
            TreeItem ti = new TreeItem(fracListView, SWT.CHECK);
            ti.setText(unit.getName());
        }
    }
}
