/*
 * Models a test point with a position, a thickness and an attached probe whose position starts at
 * (-10,-10), which marks it as not yet placed. Points order by distance from the origin and can
 * trade probe positions. They also emit script lines that place the point and its probe on the top
 * or bottom side, and test whether two placed probes lean into each other.
 */
package GalreRel;

public class TestPoint implements Comparable{
    public double x;
    public double y;
    public double thickness;
    public FixProbe m_Probe;
    public TestPoint(double t_x,double t_y){
        x = t_x;
        y = t_y;
        thickness = 0.4;
        // Both coordinates at -10.0 make isprobed return false until a probe x above -10 is set.
        m_Probe = new FixProbe(-10.0,-10.0);
    }
    public TestPoint(){
        this(0.0,0.0);
    }
    public TestPoint(double t_x,double t_y,double thick){
        this(t_x,t_y);
        thickness = thick;
    }
    public TestPoint(String str){
        this();
    }
    public int compareTo(Object ob){
        TestPoint tp = (TestPoint)ob;
        // Ties need exactly equal radii, so (3,4) and (0,5) compare as 0 at radius 5.
        if(Math.sqrt(tp.x*tp.x+tp.y*tp.y)==Math.sqrt(x*x+y*y)){
            return 0;
        }else if(Math.sqrt(tp.x*tp.x+tp.y*tp.y)>Math.sqrt(x*x+y*y)){
            return -1;
        }else{
            return 1;
        }
    }
    public boolean isprobed(){
        //如果探针点的位置大于-10.0则记为已探测
        return m_Probe.x>-10.0;
    }
    public void swap(TestPoint t){
        //交换探针点目标位
        double dd=t.m_Probe.x;
        t.m_Probe.x=m_Probe.x;
        m_Probe.x=dd;
        dd=t.m_Probe.y;
        t.m_Probe.y=m_Probe.y;
        m_Probe.y=dd;
    }
    public String Outstr(boolean isbot){
        String outstr;
        //布点以及选择探针表面
        if(isbot){
            outstr = "bn_addbotpin@\nsetsnap@ 1\n";
        }else{
            outstr = "bn_addtoppin@\nsetsnap@ 1\n";
        }
        //布测点
        outstr+="axy@ "+x+","+y+"\n";
        //布探针点
        outstr+="axy@ "+this.m_Probe.x+","+this.m_Probe.y+"\n";
        //返回名称区
        outstr+="back@\n";
        return outstr;
    }
    public boolean isCross(TestPoint tp){
        //返回在同一层的探针点是否可能交叉
        if(!isprobed() || !tp.isprobed()){
            return false;
        }else{
            double x1,y1,z1,x,y,z,X1,Y1,Z1,X,Y,Z;
            x1=m_Probe.x-this.x;
            y1=m_Probe.y-this.y;
            z1=91.0;
            x=this.x;
            y=this.y;
            z=0;
            X1=tp.m_Probe.x-tp.x;
            Y1=tp.m_Probe.y-tp.y;
            Z1=91.0;
            X=tp.x;
            Y=tp.y;
            Z=0;

            // (a,b,c) is the cross product of the two probe directions; para becomes zero when
            // they are parallel, and then no crossing is reported.
            double a =y1*Z1-z1*Y1;
            double b =z1*X1-x1*Z1;
            double c =x1*Y1-y1*X1;
            double para = X1*y1*c-X1*z1*b+Y1*z1*a-Y1*x1*c+Z1*x1*b-Z1*y1*a;
            if(para==0){
                return false;
            }
            double t1 = (x*Y1*c-x*Z1*b-X*Y1*c+X*Z1*b+y*Z1*a-y*X1*c-Y*Z1*a+Y*X1*c+z*X1*b-z*Y1*a-Z*X1*b+Z*Y1*a)/para;
            double t2 = -X*y1*c+X*z1*b+x*y1*c-x*z1*b-Y*z1*a+Y*x1*c+y*z1*a-y*x1*c-Z*x1*b+Z*y1*a+z*x1*b-z*y1*a;
            t2 =t2/para;
            // Each probe runs from its point at height 0 up to its probe position at height 91, so
            // a nearest point whose height falls outside 0..91 lies beyond the end of a probe and
            // counts as no crossing.
            if(z+z1*t1>91 || z+z1*t1<0){
                return false;
            }else if(Z+Z1*t2>91 || Z+Z1*t2<0){
                return false;
            }else if(Math.sqrt((x+x1*t1-(X+X1*t2))*(x+x1*t1-(X+X1*t2))+(y+y1*t1-(Y+Y1*t2))*(y+y1*t1-(Y+Y1*t2))+(z+z1*t1-(Z+Z1*t2))*(z+z1*t1-(Z+Z1*t2)))<this.thickness+tp.thickness+0.1){
                return true;
            }
        }
        return false;
    }
    public double Dist(TestPoint t){
        return Math.sqrt((t.x-x)*(t.x-x)+(t.y-y)*(t.y-y));
    }
}
