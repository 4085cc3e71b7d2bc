/*
 * greenDAO entity with a nullable Long primary key and a name, built empty or with both fields at
 * once.
 */
package unnamed;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * greenDAO entity stored in table USER (see UserDao).
 */
@Entity
public class User {

    /**
     * Boxed, so it may stay null until the row is stored.
     */
    @Id
    private Long id;
    private String name;

    public User() {
    }

    public User(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
