/*
 * Wraps a list of Technics as one ksoap2 complex type, so the whole list goes as a single
 * parameter. Each element becomes a property named Technics, and the property count follows the
 * list size.
 */
package blt.kxy.Model;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class tech implements KvmSerializable {
	public tech(List<Technics> techList){
		this.techList=techList;
	}
	public List<Technics> techList;
	@Override
	public Object getProperty(int index) {
		return techList.get(index);
	}
	@Override
	public int getPropertyCount() {
		return techList.size();
	}
	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		info.type=Technics.class;  
		info.name = "Technics";
		info.setValue(techList.get(index));
	}
	@Override
	public void setProperty(int index, Object val) {
		// Inserts at the index instead of replacing, which shifts later items; an index past the
		// end throws.
		techList.add(index, (Technics) val);
	}

}
