package top.dorlavel.wrench;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@Configurable
@SpringBootApplication
public class Application {

    public static void main(String[] args){
        // args is not passed to run, so command-line options never reach Spring.
        SpringApplication.run(Application.class);
    }
}
