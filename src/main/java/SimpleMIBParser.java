import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Utility class to convert a MIB file, going from ASCII to a useful structure
 * The class is just to get name and identifier of each MIB node
 * So, you can just parse simple .mib file (or stripped RFC or somethings)
 * Some addons functions are in this class to find the name of one MIB object,
 *  described by it path.
 */

public class SimpleMIBParser {
    private boolean DEBUG = false;
    
    //From a parse MIB file, the structure is like :
    // name   OBJECT IDENTIFIER ::= { parent_name idx }
    // So, the graph is like : parent_name -> name (*idx)
    class S_MIB {
	public String name= null;
	public int idx = 0;
	public List<S_MIB> Nodes= null;
	S_MIB (String p_name,int p_idx) { name = new String(p_name); idx = p_idx; };
    }
    
    //Number of the Barix's enterprise
    int BARIX_ENTERPRISES = 17491;
    //Name of the Barix Enterprise; its number until a MIB defines the node
    String Barix_Name = String.valueOf(BARIX_ENTERPRISES);

    //Entry node - currently, the Barix Enterprise network
    List<S_MIB> Nodes = null;

    //State of the parser
    int m_state = 0;
    
    SimpleMIBParser() {
	// Nodes is a list of S_MIB
	Nodes = new LinkedList<>();
    }
    
    public boolean addFileData(String p_filename) {
	return addFileData(new File(p_filename));
    }
    
    public boolean addFileData(File p_file) {
	boolean ret = false;
	
	if(p_file.exists()) {
		try {
			ret = addFileData(new FileInputStream(p_file));
		}
		catch (Exception e) {
			Discover.s_out("Can't get MIB data !", e);
		}
	}
	
	return ret;
    }    

    /**
     * Reads the whole stream in one read of available() bytes, so data not yet available is not
     * parsed. Any exception is reported and, like a syntax error, returns false.
     */
    public boolean addFileData (InputStream p_is) {
	boolean ret = true;
	String name=null,parentn = null;
	S_MIB sb = null;
	int idx= 0;
	int line_number = 0;
		
	try {
	    if(p_is != null && p_is.available() > 0) {
		byte[] msg = new byte[p_is.available()];
		p_is.read(msg);

		// Delimiters are returned as tokens so line ends, braces and quotes drive the state
		// machine; "::=" and "--" stay whole because ':' and '-' are not delimiters.
		StringTokenizer tk = new StringTokenizer(new String(msg), 
				" \t\n\r\";{}()", true);
		m_state = 0;
		boolean new_line = true;
		while(tk.hasMoreTokens()) {
		    String tok = tk.nextToken();
		    
		    if(DEBUG) System.out.println("Get token '"+tok+"';");
		    //A "--" remark is only recognized as the first token of a line
		    if(new_line && tok.compareTo("--") == 0) {
			boolean ok = false;
			//Skip token to end of line
			while(tk.hasMoreTokens()) {
			    String tok2 = tk.nextToken();
			    if(tok2.compareTo("\n") == 0) {
				ok = true;
				break;
			    }
			}
			// A remark with no line end after it ends the parse with true.
			if(!ok) return ret;
			if(DEBUG) System.out.println(" -->Skip remark;");
			line_number++;
		    }
		    else if(tok.compareTo("\n") == 0) {
			line_number++;
			new_line = true;
		    } 
		    else if(tok.compareTo("\r") == 0 
				|| tok.compareTo("\t") == 0 
				|| tok.compareTo(" ") == 0) {
		    } 
		    else {
			new_line = false;
			// States: 0 expects a name, 1 a keyword, 2 the parent name, 3 the index, 4 the closing
			// "}".
			if(m_state == 0) {
				//Scan for node name
			    name = tok;
			    m_state = 1;
			    if(DEBUG) System.out.println("-- this is a name ->'"
							+name+"';");
			}
			else if(m_state == 1) {
				//Check for definitions
			    if(tok.compareToIgnoreCase("DEFINITIONS") == 0) {
				//Skip token to next ";"
				boolean ok = false;
				while(tk.hasMoreTokens()) {
				    String tok2 = tk.nextToken();
				    if(tok2.compareTo(";") == 0) {
					ok = true;
					break;
				    }
				}
				if(!ok) {
				    System.out.println("DEFINITIONS Error: "+
					" line "+line_number+";");
				    return false;
				}
				if(DEBUG) System.out.println(" -->Skip definitions;");
				m_state = 0;
			    }
			    else if(tok.compareToIgnoreCase("OBJECT") == 0
					|| tok.compareToIgnoreCase("OBJECT-TYPE") == 0) {
				boolean ok = false;
				boolean assign_seen = false;
				// Skips all tokens up to "::=" and then to the next "{", so clauses of an
				// OBJECT-TYPE are passed over.
				while(tk.hasMoreTokens()) {
				    String tok2 = tk.nextToken();
				    if(tok2.compareTo("::=") == 0) {
					assign_seen = true;
					continue;
				    }
				    if(assign_seen && tok2.compareTo("{") == 0) {
					ok = true;
					break;
				    }
				}
				if(!ok) {
				    System.out.println("OBJECT Error: "+
					"line "+line_number+";");
				    return false;
				}
				if(DEBUG) System.out.println(" -->Next is parent name;");
				m_state = 2;
			    }
			    else if(tok.compareToIgnoreCase("::=") == 0) {
				//Skip token to next "}"
				boolean ok = false;
				while(tk.hasMoreTokens()) {
				    String tok2 = tk.nextToken();
				    if(tok2.compareTo("}") == 0) {
					ok = true;
					break;
				    }
				}
				if(!ok) {
				    System.out.println("::= Error: "+
					"line "+line_number+";");
				    return false;
				}
				if(DEBUG) System.out.println(" -->Next is name;");
				m_state = 0;
			    }
			    else {
				System.out.println("Error: "+
				    "line "+line_number+";");
				return false;
			    }
			}
			else if(m_state == 2) {
			    parentn = tok;
			    m_state = 3;
			}
			else if(m_state == 3) {
			    // A non-numeric index throws NumberFormatException, caught below, which stops the
			    // parse.
			    idx = Integer.parseInt(tok, 10);
			    m_state = 4;
			}
			else if(m_state == 4) {
			    if(tok.compareTo("}") == 0) {
                /* the enterprise node gives the root name, any other node goes into the tree */
		if(idx == BARIX_ENTERPRISES && parentn.compareTo("enterprises") == 0)
		    Barix_Name = name;
		else { 
		    if(DEBUG) System.out.println("--> name:"+name);
		    // Names are stored converted, so parents are looked up in converted form too.
		    sb = new S_MIB(ufn_convert(name), idx);
		    addInNodeList(ufn_convert(parentn), sb);
		}
		m_state = 0;
			    }
			    else {
				    System.out.println("Error: "+
					"line "+line_number+";");
				    return false;
			    }
			}
		    }
		}
	    }
	}
	catch (Exception e) {
		Discover.s_out("Can't get MIB data !", e);
		ret = false;
	}
	    
	return ret;
    }
    
    //p_parent is already formated
    public boolean addInNodeList(String p_parent, S_MIB p_child) {
	boolean ret = true;
	
	if(DEBUG) System.out.println("addInNodeList parent: "+p_parent+" addee: "+p_child.name);
	// Children of the root go into the top list; others are placed under the first node of that
	// name, searched depth first.
	if(p_parent.compareToIgnoreCase(Barix_Name) == 0)
	    Nodes.add(p_child);
	else
	    ret = rec_addInNodeList(Nodes, p_parent, p_child);
	return ret;
    }

    private boolean rec_addInNodeList(List<S_MIB> p_Nodes, String p_name, S_MIB p_sb) {
    if(DEBUG) System.out.println("rec_addInNodeList: p_name:"+p_name+" sb:"+p_sb.name);
	for(int i = 0, max = p_Nodes.size(); i< max; i++) {
	    S_MIB m_sb = p_Nodes.get(i);
    if(DEBUG) System.out.println("rec_addInNodeList2: p_sb:"+m_sb.name);
	    if(p_name.compareToIgnoreCase(m_sb.name) == 0) {
    if(DEBUG) System.out.println("rec_addInNodeList3: p_name:"+p_name+" p_sb:"+m_sb.name);
		// since we may list MIB twice, avoid duplicate
		if(m_sb.Nodes == null)
		    m_sb.Nodes = new LinkedList<>();
		boolean flag = false;
		for(int ii = 0; ii< m_sb.Nodes.size(); ii++) {
		    S_MIB m_elt = m_sb.Nodes.get(ii);
		    if(m_elt.idx == p_sb.idx) {
			m_elt.name = p_sb.name;
			flag = true;
			if(DEBUG) System.out.println("rec_addInNodeList4:"+p_name+"  m_elt.name:"+m_elt.name);
			break;
		    }
		}
		if(!flag)
		    m_sb.Nodes.add(p_sb);
		return true;
	    }
	    else if(m_sb.Nodes != null) {
		boolean ret;
		
		ret = rec_addInNodeList(m_sb.Nodes, p_name, p_sb);
		if(ret) return ret;
	    }
	}
	// False if the parent is not yet in the tree; the child is then dropped, so parents must be
	// defined before children.
	return false;
    }

    public String getPath(int[] p_path) {
	String ret = new String(Barix_Name);
	List<S_MIB> m_Nodes = Nodes;
	
	for(int i = 0; i < p_path.length; i++) {
	    boolean ok = false;
	    if(m_Nodes != null)
	    for(int i2 = 0; i2 < m_Nodes.size(); i2++) {
		S_MIB sm = m_Nodes.get(i2);
		if(sm.idx == p_path[i]) {
		    ok = true;
		    ret += "."+sm.name;
		    m_Nodes = sm.Nodes;
		    break;
		}
	    }
	    // From the first unknown index on, the rest are added as numbers, e.g. {1,99,3} with only
	    // 1 known gives "Root.Name.99.3".
	    if(!ok) {
		for(int i2 = i; i2 < p_path.length; i2++)
		    ret += "."+p_path[i2];
		return ret;
	    }
	}
	return ret;
    }

    /* convert user friendly name */
    public String ufn_convert(String p_name) {
	if(DEBUG) System.out.println("ufn_convert name:"+p_name);
	byte[] b = p_name.getBytes();
	int len = p_name.length();

	/* capitalize the first letter */
	if(b[0] >= 'a' && b[0] <= 'z')
	    b[0] -= 32;

	/* move letter after an hyphen to capital */
	for(int i = 0; i < len-1; i++) {
	    // Pre-increment skips the capitalized letter, so "a-b-c" becomes "A-B-C".
	    if(b[i] == '-' && b[i+1] >= 'a' && b[i+1] <= 'z')
		b[++i] -= 32;
	}
	
	p_name = new String(b);
	if(DEBUG) System.out.println("--> (2) name:"+p_name);
	p_name = p_name.replace("Bcl", "bcl");
	// Replaces every "and", also inside words.
	p_name = p_name.replace("and", "&");
	p_name = p_name.replace("And", "&");
	p_name = p_name.replace('-', ' ');
	if(DEBUG) System.out.println("--> parsed name:"+p_name);
	return p_name;
    }
    
    /**
     * p_sub_level counts levels to drop: level 0 starts with the root name, level 1 with the first
     * node, and only deeper names are joined.
     */
    public String getPath(int[] p_path, int p_sub_level) {
	String ret = null;
	List<S_MIB> m_Nodes = Nodes;

	if(p_sub_level == 0)
	    ret = new String(Barix_Name);
	for(int i = 0; i < p_path.length; i++) {
	    boolean ok = false;
	    Discover.s_out("getPath: path["+i+"] = "+p_path[i], null, 5);
	    if(m_Nodes != null)
	      for(int i2 = 0; i2 < m_Nodes.size(); i2++) {
		S_MIB sm = m_Nodes.get(i2);
		Discover.s_out("getPath: test sm.idx = "+sm.idx, null, 5);
		if(sm.idx == p_path[i]) {
	    	    ok = true;
		    Discover.s_out("getPath: find sm.name = "+sm.name, null, 5);
		    p_sub_level--;
		    if(p_sub_level == 0)
			ret = new String(sm.name);
		    else if(p_sub_level < 0)
			ret += "."+sm.name;
		    m_Nodes = sm.Nodes;
		    break;
		}
	    }
	    if(!ok) {
	    for(int i2 = i; i2 < p_path.length; i2++) {
		Discover.s_out("getPath: not find, add numbers ", null, 5);
		p_sub_level--;
		if(p_sub_level == 0) {
		    ret = new String("");
		    // A zero index ends the numeric tail, so a trailing ".0" instance suffix is not shown.
		    if(p_path[i2] == 0) break;
		    ret += p_path[i2];
		}
		else if(p_sub_level < 0) {
		    if(p_path[i2] == 0) break;
		    ret += "."+p_path[i2];
		}
	    }
		return ret;
	    }
	}
	return ret;
    }
}
