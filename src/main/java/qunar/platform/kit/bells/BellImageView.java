/*
 * An ImageView subclass that only keeps the constructing Context in a private field.
 */
package qunar.platform.kit.bells;

import android.content.Context;
import android.widget.ImageView;

public class BellImageView extends ImageView{
	private Context context;
	public BellImageView(Context context){
		super(context);
		this.context=context;
	}
}
