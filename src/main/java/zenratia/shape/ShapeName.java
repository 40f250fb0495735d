/*
 * Parses and writes a composite shape name. The name is a comma-separated list whose last entry is
 * the main name and whose earlier entries are add-ons. Each entry has an optional hex flags prefix
 * such as "0x1f_", a name, and an optional ".type" suffix. parse splits the text and reads each
 * entry through NAME_PATTERN, and toCompositeString writes the same form back, add-ons first.
 * equals and hashCode cover type, name, flags and the ordered add-on list.
 */
package zenratia.shape;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeName
{
    static Logger log = LoggerFactory.getLogger( ShapeName.class );
     
    /**
     * The lazy name group leaves only the last dot-and-word-characters run to the type: "a.b.c"
     * gives name "a.b" and type "c", and "0x1f_body" gives flags 31, name "body" and no type.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("(?:0x([0-9a-fA-F]+)_)?(.*?)(?:\\.(\\w+))?$");
 
    private String type;
    private String name;
    private int flags;
    /**
     * Callers append to this list, such as the color and fabric entries added in AppearanceSystem,
     * so the constructors must leave it modifiable.
     */
    private List<ShapeName> addOns;
    
    public ShapeName( String type, String name )
    {
        this( type, name, 0 );
    }
    
    public ShapeName( String type, String name, int flags, ShapeName... addOns )
    {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to let add-ons be
        // appended later.
        this( type, name, flags, new ArrayList<>( Arrays.asList( addOns ) ) );
    }
    
    public ShapeName( String type, String name, int flags, List<ShapeName> addOns )
    {
        this.type = type;
        this.name = name;
        this.flags = flags;
        // The list is stored without copying, so later changes the caller makes to it show through
        // here.
        this.addOns = addOns;
    }
    
    public static ShapeName parse( String s )
    {
        if( s == null )
            return null;
        
        String[] parts = s.split(",");
        List<ShapeName> list = new ArrayList<>();
        // Every part but the last becomes a flat add-on: "hair.hc,body.j3o" yields main name
        // "body" of type "j3o" with one add-on, "hair" of type "hc". Parsed entries are never
        // nested.
        for( int i = 0; i < parts.length - 1; i++ ) {
            list.add( parseName(parts[i]) );
        }
        
        String last = parts[parts.length - 1];
        ShapeName result = parseName(last);
        // Replaces the empty list that parseName's constructor call created.
        result.addOns = list;
        return result; 
    }
    
    private static ShapeName parseName( String s )
    {
        Matcher m = NAME_PATTERN.matcher(s);
        if( !m.matches() ) {
            throw new IllegalArgumentException( "Bad name format:" + s );
        }
        
        String flagString = m.group(1);
        int flags = 0;
        if( flagString != null ) {
            // Hex digits beyond the int range make parseInt throw NumberFormatException, for
            // example "0x80000000_x".
            flags = Integer.parseInt(flagString, 16);
        }
        String name = m.group(2);
        String type = m.group(3);
        
        return new ShapeName( type, name, flags );
    }
    
    public String toCompositeString()
    {
        StringBuilder sb = new StringBuilder();
        // Add-ons are written first, each recursively, so the main name stays last as parse
        // expects. A nested add-on's own add-ons come out as further flat entries.
        if( !addOns.isEmpty() ) {
            for( ShapeName sub : addOns ) {
                if( sb.length() > 0 )
                    sb.append(",");
                sb.append(sub.toCompositeString());
            }
            sb.append(",");
        }
        
        if( flags != 0 ) {
            sb.append("0x");
            // toHexString writes lowercase hex, so flags 31 become "0x1f_".
            sb.append(Integer.toHexString(flags));
            sb.append("_");
        } else {
        
            // Just check to see if the name has a flags prefix in it
            Matcher m = NAME_PATTERN.matcher(name);
            // With zero flags, a name that itself starts like "0x5_" would be read back as flags.
            // The explicit "0x0_" makes the pattern consume a prefix first, so name "0x5_foo" is
            // written as "0x0_0x5_foo" and parses back to the same name.
            if( m.matches() && m.group(1) != null ) {
                sb.append("0x0_");
            }
        }
        sb.append(name);
        if( type != null ) {
            sb.append(".");
            sb.append(type);
        }     
        
        return sb.toString(); 
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getName()
    {
        return name;
    } 
    
    public String getFullName()
    {
        // Always joins with a dot and leaves out flags and add-ons, unlike toCompositeString.
        return name + "." + type;
    }
    
    public int getFlags()
    {
        return flags;
    } 

    public List<ShapeName> getAddOns()
    {
        return addOns;
    }

    @Override
    public boolean equals( Object o )
    {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        
        ShapeName other = (ShapeName)o;
        if( flags != other.flags )
            return false;
        if( !Objects.equals(type, other.type) ) {
            return false;
        }
        if( !Objects.equals(name, other.name) ) {
            return false;
        }
        // List equality depends on order, so the same add-ons in another order compare unequal.
        if( !Objects.equals(addOns, other.addOns) ) {
            return false;
        }        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals. Because addOns is mutable, changing it after an instance
        // is placed in a hash-based collection changes its hash.
        return Objects.hash( type, name, addOns, flags );
    }

    @Override
    public String toString()
    {
        // omitNullValues drops the type entry when there is none.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .omitNullValues()
                .add("type", type)
                .add("name", name)
                .add("flags", flags)
                .add("addOns", addOns)
                .toString();
    }
      
   
}
