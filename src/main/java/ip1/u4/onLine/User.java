/*
 * Record of one announced user whose fields are set only in the constructor. The display string is
 * built once and also drives hashCode, while equals compares the three fields. The same
 * announcement received again and again therefore collapses to one entry in OnLine's set.
 */
package ip1.u4.onLine;

public class User {
  private String name;
  private String host;
  private String comment;

  private String concat;

  public User(String name, String host, String comment) {
    this.name = name;
    this.host = host;
    this.comment = comment;
    concat = new StringBuffer().append(name).append(" --- ").append(host).append(" --- ").append(comment).toString();
  }

  public String toString() {
    return concat;
  }

  public String getName() {
    return name;
  }

  public String getHost() {
    return host;
  }

  public String getComment() {
    return comment;
  }

  public boolean equals(Object o) {
    if (o instanceof User) {
      User u = (User) o;
      return u.getName().equals(name) && u.getHost().equals(host) && u.getComment().equals(comment);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return concat.hashCode();
  }
}
