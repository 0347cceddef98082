/*
 * Evaluates SpEL key expressions with one shared static parser. parse binds each argument under
 * its reflected parameter name and prefixes the result with class and method name. parseKey binds
 * arguments as p0, p1 and so on, uses the target as root, and returns class and method name when
 * the expression is blank, evaluates to blank, or throws.
 */
package top.dorlavel.wrench.limiter.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class SpELUtil {

    private static final ExpressionParser parser = new SpelExpressionParser();

    private String parseKey(String keySpel, Method method, Object[] args, Object target) {
        if (keySpel == null || keySpel.trim().isEmpty()) {
            return method.getDeclaringClass().getName() + "." + method.getName();
        }

        try {
            Expression expression = parser.parseExpression(keySpel);
            StandardEvaluationContext context = new StandardEvaluationContext(target);

            // 1. 按位置设置参数变量（p0, p1, ...）
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    context.setVariable("p" + i, args[i]);
                }
            }

            String key = expression.getValue(context, String.class);
            return (key == null || key.trim().isEmpty()) ? method.getDeclaringClass().getName() + "." + method.getName() : key;
        } catch (Exception e) {
            e.printStackTrace();
            // SpEL解析失败时返回默认key
            return method.getDeclaringClass().getName() + "." + method.getName();
        }
    }


    public static String parse(String expression, Method method, Object[] args) {
        // 1. 创建 SpEL 上下文
        StandardEvaluationContext context = new StandardEvaluationContext();

        // 2. 将方法参数绑定到上下文
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // Reflected names match the source only when parameter names are kept at compile time,
            // otherwise arg0, arg1; args must be at least as long as the parameter list.
            context.setVariable(parameters[i].getName(), args[i]);
        }

        // 3. 解析表达式并返回类名.方法名#表达式结果
        Expression exp = parser.parseExpression(expression);
        // Example: "#id" with id = 42 on Svc.get gives "com.example.Svc.get#42"; a null result is
        // appended as "null".
        return method.getDeclaringClass().getName()+"."+method.getName()+"#"+exp.getValue(context, String.class);
    }

}
