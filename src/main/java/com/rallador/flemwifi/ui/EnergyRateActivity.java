/*
 * Loads the saved price and unit index into the text field and spinner when the screen opens. On
 * Save it parses the price and stores it together with the spinner's selected position in one
 * setEnergyPrice call, then closes.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.utils.PreferenceUtil;

/**
 * Edits the electricity price and its currency unit, which the energy pages use to show the cost.
 * The unit is saved as its index in the unit_price array.
 */
public class EnergyRateActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPrice;
    private Spinner spUnit;
    private PreferenceUtil ps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_energy_rate);
        ps = new PreferenceUtil(this);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_energy_rate);

        etPrice = (EditText) findViewById(R.id.et_price);
        etPrice.setText(String.valueOf(ps.getEnergyPrice()));
        spUnit = (Spinner) findViewById(R.id.sp_unit);
        // The saved number is used directly as a spinner position, so it only lines up while the
        // rows stay in unit_price order.
        spUnit.setSelection(ps.getEnergyUnit());
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        float price;
        try {
            price = Float.parseFloat(etPrice.getText().toString().trim());
        } catch (NumberFormatException e) {
            // -1 marks text that does not parse, so the one check below turns it away together
            // with real negatives; "abc" gives -1, while "0" is accepted.
            price = -1;
        }
        // An empty field, text that is not a number, or a negative price is refused.
        if (price < 0) {
            showShortToast(R.string.tip_invalid_price);
            return;
        }
        ps.setEnergyPrice(price, spUnit.getSelectedItemPosition());
        finish();
    }
}
