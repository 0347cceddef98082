/*
 * Starts a Spring Boot application; component scanning and auto-configuration begin from this
 * class's package.
 */
package top.dorlavel.wrench;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@Configurable
@SpringBootApplication
public class Application {

    public static void main(String[] args){
        // Passes the command-line arguments on, so "--key=value" options can override
        // configuration properties.
        SpringApplication.run(Application.class, args);
    }
}
