package zim.CGIServer;

import java.util.StringTokenizer;

/**
 * Parameter class. Primary support class for
 * <code>CGIFormInfo</code>.
**/

public class CGIParameter {

  /**
   * Parameter name.
  **/
	private String name;

  /**
   * Parameter value.
  **/
	private String value;

	private boolean quotes = false;

  /**
   * Private default constructor.
  **/
	private CGIParameter() {}

  /**
   * Constructor.
   * @param n Parameter name.
   * @param v Parameter value.
  **/
	public CGIParameter( String n, String v ) {
		this(n, v, true);
	}

	public CGIParameter( String n, String v, boolean addquotes ) {
		quotes = addquotes;
		name = new String( n );
		value = new String ( v );
	}

	private String encode(String s) {
		StringTokenizer t = new StringTokenizer( s, "\\\"" + ( char ) 0, true );
		String tok;
		StringBuffer param = new StringBuffer();

		while ( t.hasMoreTokens() ) {
			tok = t.nextToken();
			if ( tok.equals( "\0" ) )
				break;

			if ( tok.equals( "\\" ) || tok.equals( "\"" )  )
				param.append("\\");
			param.append(tok);
		}

		return param.toString();
	}

  /**
   * Gets parameter name.
   * @return Parameter name.
  **/
	public String getName() { return name; } 

  /**
   * Gets parameter value. Unless the parameter was created without quotes,
   * the value is returned enclosed with quotes. That is value = "paramvalue".
   * @return Parameter value.
  **/
	public String getValue() {
		if (value == null) {
			return new StringBuffer("\"").append(value).append("\"").toString();
		}
		else if (quotes) {
			return new StringBuffer("\"").append(encode(value)).append("\"").toString();
		}
		else {
			return value;
		}
	}

  /**
   * Resets parameter value. Creates a new value parameter using the int passed.
   * @param i Integer to assign to value.
  **/
	protected void setValue( int i ) { value = String.valueOf( i ); }
}
