/*
 * Settings row that inflates its layout into itself and wires a check box, a clickable background
 * and two text lines from custom XML attributes. Both constructors run init, which fills the
 * label, description and background from resource ids. setOnCheckedChangeListener attaches the
 * listener to the check box and also routes background clicks to onClick, which flips the check
 * box. Until that call, clicks on the background are not routed to onClick.
 */
package qunar.platform.controls;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingCheckBox extends RelativeLayout implements View.OnClickListener{

	private Context context;
	private CheckBox checkBox;
	private LayoutInflater inflater = null;
	private View rootView;
	private View backgroundView;
	
	public SettingCheckBox(Context context) {
		super(context);
		init(context, null);
	}
	
	public SettingCheckBox(Context context,AttributeSet set){
		super(context, set);
		init(context, set);
	}

	private void init(Context context, AttributeSet set) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Inflating with this view as root attaches the layout's children to this RelativeLayout
		// and returns this view, so the findViewById calls below search the inflated children.
		this.rootView = this.inflater.inflate(R.layout.listitem_setting_checkbox,this);
		this.checkBox = (CheckBox)rootView.findViewById(R.id.check);
		this.backgroundView = rootView.findViewById(R.id.back);
		
		// Rows built in code have no attributes, so they keep the layout's own texts and
		// visibility.
		if(set==null){
			return;
		}
		final String namespace = "http://schemas.android.com/apk/assets/qunar.platform.controls";
		// Each attribute is read as a resource reference, and a missing value yields 0, which the
		// checks below treat as unset.
		int t1Id = set.getAttributeResourceValue(namespace, "text1", 0);
		int t2Id = set.getAttributeResourceValue(namespace, "text2", 0);
		int bgId = set.getAttributeResourceValue(namespace, "bg", 0);
		
		if (bgId!=0){
			backgroundView.setBackgroundResource(bgId);
		}
		
		TextView label = (TextView)rootView.findViewById(R.id.SettingString);
		// Without text1 the label keeps whatever visibility the layout gives it.
		if(t1Id!=0){
			label.setText(t1Id);
			label.setVisibility(View.VISIBLE);
		}
		
		TextView description = (TextView)rootView.findViewById(R.id.SettingDescription);
		// Without text2 the description is removed from layout entirely, leaving a one-line row.
		if(t2Id!=0){
			description.setText(t2Id);
			description.setVisibility(View.VISIBLE);
		}else{
			description.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With no listener set, background clicks never toggle the box, so this call is needed for the
	 * whole row to be clickable.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		if(checkBox!=null){
			backgroundView.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(listener);
		}
	}
	
	public void setChecked(boolean is){
		if(checkBox!=null){
			checkBox.setChecked(is);
		}
	}
	
	public boolean isChecked(){
		return checkBox==null?false:checkBox.isChecked();
	}

	@Override
	public void onClick(View view) {
		if(checkBox!=null){
			checkBox.setChecked(!checkBox.isChecked());
		}
	}
	
}
