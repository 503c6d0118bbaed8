/*
 * Builds expression trees, where each node is a name plus argument expressions, and turns them
 * into nested Object arrays or bracketed strings. toArray recurses through the arguments, but a
 * literal argument is inserted as its bare value through Evaluable rather than as a nested array.
 * LiteralExpression is a leaf whose name and arguments stay null, so its equality rests on its
 * value.
 */
package expression;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {

  private final String name;
  private final Expression[] arguments;

  /**
   * Leaves name and arguments null; LiteralExpression reaches this constructor implicitly.
   */
  Expression() {
    this.name = null;
    this.arguments = null;
  }

  /**
   * Shorthand for {@code ["get", argument]}
   */
  public static Expression get(Expression argument) {
    return new Expression("get", argument);
  }

  /**
   * Shorthand for {@code ["get", literal(property)]}
   */
  public static Expression property(String property) {
    // property("name") gives the toArray result ["get", "name"], because the literal argument is
    // evaluated inline.
    return get(literal(property));
  }

  /**
   * Literal Expression
   */
  public static Expression literal(String property) {
    return new LiteralExpression(property);
  }

  /**
   * Expression in the form of an Array: the name followed by its arguments.
   *
   * @return the generated Array
   */
  public Object[] toArray() {
    List<Object> array = new ArrayList<>();
    array.add(name);
    if (arguments != null) {
      for (Expression argument : arguments) {
        // Evaluable arguments contribute their bare value, and any other argument becomes its own
        // nested array. So a literal inside get appears as its value here, not as ["literal",
        // ...].
        if (argument instanceof Evaluable) {
          array.add(((Evaluable) argument).evaluate());
        } else {
          array.add(argument.toArray());
        }
      }
    }
    return array.toArray();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || !(o instanceof Expression)) {
      return false;
    }
    Expression that = (Expression) o;
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    // deepEquals calls each argument's equals, so trees compare by structure. Two nodes with null
    // arguments are equal when their names match.
    return Arrays.deepEquals(arguments, that.arguments);
  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + Arrays.hashCode(arguments);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The name is always quoted, and a null name is appended as the text null.
    sb.append("[\"").append(name).append("\"");
    if (arguments != null) {
      for (Expression argument : arguments) {
        sb.append(", ").append(argument.toString());
      }
    }
    return sb.append("]").toString();
  }

  public Expression(String name, Expression... arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  /**
   * Interface used within the expression DSL, arguments implementing this interface will not be
   * wrapped with an array.
   */
  private interface Evaluable {
    Object evaluate();
  }

  /**
   * A LiteralExpression.
   *
   * @see Expression#literal(String)
   */
  public static class LiteralExpression extends Expression implements Evaluable {
    protected Object value;

    /**
     * Creates a LiteralExpression
     *
     * @param value the value; strings are unquoted and numbers are stored as floats
     */
    public LiteralExpression(Object value) {
      // A string wrapped in double quote characters loses them, so a quoted abc becomes abc. A
      // single quote character is kept, because the length must exceed 1. Any Number becomes a
      // Float, so 3 is stored as 3.0.
      if ( value instanceof String) {
        value = unquote((String) value);
      } else if (value instanceof Number) {
        value = ((Number)value).floatValue();
      }

      this.value = value;

    }

    private static String unquote(String s) {
      return (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') ? s.substring(1, s.length() - 1) : s;
    }

    @Override
    public Object evaluate()
    {
      if (value instanceof PropertyValue) {
        throw new IllegalArgumentException("PropertyValue are not allowed as an expression literal, use value instead.");
      }

      // A literal that wraps another literal unwraps recursively to the innermost value.
      if(value instanceof LiteralExpression) {
        return ((LiteralExpression) value).evaluate();
      }

      return value;
    }

    @Override
    public Object[] toArray() {
      // Used when a literal is serialised on its own; when it is an argument of another
      // expression, evaluate is used instead.
      return new Object[] {"literal", value};
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // Requires an exact class match, so a subclass instance never equals a LiteralExpression.
      // super.equals then compares the null name and arguments.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      if (!super.equals(o)) {
        return false;
      }
      LiteralExpression that = (LiteralExpression) o;
      return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (value != null ? value.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return value instanceof String ? ('"' + (String) value + '"') : value.toString();
    }
  }
}
