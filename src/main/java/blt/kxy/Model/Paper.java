/*
 * Mutable holder of four string fields with plain getters and setters; the weight and both ids are
 * kept as unchecked text.
 */
package blt.kxy.Model;

public class Paper {
	String Id;
	String Name;
	String Weight;
	String Pid;

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getPid() {
		return Pid;
	}
	public void setPid(String pid) {
		Pid = pid;
	}
}
